/*
 * Totals the purchases of one shop over the range d1 to d2 from its buy invoices. It is one of
 * four listeners per shop; the others total sales, money and product profit for the same shop.
 * Each listener sets its own done flag, adds to its own total and then reads the other three
 * flags, so the last to return packs all four totals and the shop name into one mandoop row in the
 * shared mandooplist. When that list has a row for every entry in dashboard.shopList, a delayed
 * task writes the profit report, shares it and closes the progress dialog.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.modules.dashboard.models.mandoop;
import com.brinero.sharedpos.modules.dashboard.models.sellproduct2;
import com.brinero.sharedpos.modules.dashboard.pdf.Profitreport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

                    /**
                     * Listener for one shop's sold products. It computes profit and shares done
                     * flags and totals with the sell, buy and money listeners through one-element
                     * arrays.
                     */
                    class DashboardAdminProfitProductsListener implements ValueEventListener {
                        final dashboardadmin dashboard;
                        final boolean[] productsFinished;
                        final SimpleDateFormat df;
                        final String d1;
                        final String d2;
                        final double[] profit;
                        final boolean[] sellFinished;
                        final boolean[] moneyFinished;
                        final boolean[] buyFinished;
                        final String name;
                        final double[] sell;
                        final double[] buy;
                        final double[] masrouf;
                        final List mandooplist;
                        final int shopIndex;
                        final ProgressDialog progressdialog;

                        DashboardAdminProfitProductsListener(dashboardadmin dashboard, boolean[] productsFinished, SimpleDateFormat df, String d1, String d2, double[] profit, boolean[] sellFinished, boolean[] moneyFinished, boolean[] buyFinished, String name, double[] sell, double[] buy, double[] masrouf, List mandooplist, int shopIndex, ProgressDialog progressdialog) {
                            this.dashboard = dashboard;
                            this.productsFinished = productsFinished;
                            this.df = df;
                            this.d1 = d1;
                            this.d2 = d2;
                            this.profit = profit;
                            this.sellFinished = sellFinished;
                            this.moneyFinished = moneyFinished;
                            this.buyFinished = buyFinished;
                            this.name = name;
                            this.sell = sell;
                            this.buy = buy;
                            this.masrouf = masrouf;
                            this.mandooplist = mandooplist;
                            this.shopIndex = shopIndex;
                            this.progressdialog = progressdialog;
                        }

                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Marks the product query as done. Only the other three flags are
                            // checked below.
                            productsFinished[0] = true;

                            for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                                sellproduct2 pro = noteDataSnapshot.getValue(sellproduct2.class);
                                String compare_date = pro.getDate();

                                // The filter includes both ends. Exact text matches on d1 or d2
                                // cover the endpoints that the strict after/before comparison
                                // skips.
                                try {
                                    Date date1 = df.parse(d1);
                                    Date date2 = df.parse(d2);
                                    Date date = df.parse(compare_date);
                                    if (date.after(date1) && date.before(date2) || d1.equals(compare_date) || d2.equals(compare_date)) {
                                        // Profit per line is the margin times the quantity. For
                                        // example, a sell price of 12.5, a buy price of 10 and a
                                        // quantity of 4 add (12.5 - 10) * 4 = 10.
                                        profit[0] += (Double.parseDouble(pro.getSellprice()) - Double.parseDouble(pro.getBuyprice())) * Double.parseDouble(pro.getQuantity());
                                    }
                                } catch (ParseException e) {
                                    // A product line with an unparsable date adds no profit.
                                    e.printStackTrace();
                                }
                            }

                            // This is reached only when the sell, buy and money queries have all
                            // returned, so exactly one listener adds this shop's row.
                            if (sellFinished[0] && moneyFinished[0] && buyFinished[0]) {
                                mandoop m = new mandoop();
                                m.setName(name);
                                m.setSell(sell[0]);
                                m.setBuy(buy[0]);
                                m.setMasrouf(masrouf[0]);
                                m.setProfit(profit[0]);
                                mandooplist.add(m);
                                // Only the listener that adds the last shop's row builds the
                                // report, after 500 ms, from the rows gathered in mandooplist.
                                if (mandooplist.size() == dashboard.shopList.size()) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(() -> {
                                        Profitreport report = new Profitreport();
                                        String report_name = report.setProfitreport(dashboard, mandooplist, d1 + " - " + d2);
                                        dashboard.shareFile(report_name);
                                        Toast.makeText(dashboard.getBaseContext(), " تم حفظ التقرير في فولدر CashPOS في ملفات الهاتف ", Toast.LENGTH_SHORT).show();
                                        progressdialog.dismiss();
                                    }, 500L);
                                }
                            }

                        }

                        /**
                         * productsFinished stays false, so the shop's row is never built.
                         */
                        public void onCancelled(DatabaseError databaseError) {
                            Toast.makeText(dashboard.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
                            progressdialog.dismiss();
                        }
                    }
