package com.brinero.sharedpos.modules.dashboard.views;

import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.modules.dashboard.models.Buyinvoice2;
import com.brinero.sharedpos.modules.dashboard.models.mandoop;
import com.brinero.sharedpos.modules.dashboard.pdf.Profitreport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

                    /**
                     * Listener for one shop's buy invoices. It works with three sibling listeners
                     * through shared one-element arrays, which hold the done flags and the running
                     * totals.
                     */
                    class dashboardadmin$12 implements ValueEventListener {
                        final dashboardadmin dashboard;
                        final boolean[] second;
                        final SimpleDateFormat df;
                        final String d1;
                        final String d2;
                        final double[] buy;
                        final boolean[] first;
                        final boolean[] third;
                        final boolean[] forth;
                        final String name;
                        final double[] sell;
                        final double[] masrouf;
                        final double[] profit;
                        final List mandooplist;
                        final int finalI;
                        final ProgressDialog progressdialog;

                        dashboardadmin$12(dashboardadmin dashboard, boolean[] second, SimpleDateFormat df, String d1, String d2, double[] buy, boolean[] first, boolean[] third, boolean[] forth, String name, double[] sell, double[] masrouf, double[] profit, List mandooplist, int finalI, ProgressDialog progressdialog) {
                            this.dashboard = dashboard;
                            this.second = second;
                            this.df = df;
                            this.d1 = d1;
                            this.d2 = d2;
                            this.buy = buy;
                            this.first = first;
                            this.third = third;
                            this.forth = forth;
                            this.name = name;
                            this.sell = sell;
                            this.masrouf = masrouf;
                            this.profit = profit;
                            this.mandooplist = mandooplist;
                            this.finalI = finalI;
                            this.progressdialog = progressdialog;
                        }

                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Marks the buy query as finished. The check below reads only the
                            // other flags, so the last listener to return is the one that adds the
                            // row.
                            second[0] = true;

                            for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                                Buyinvoice2 user1 = noteDataSnapshot.getValue(Buyinvoice2.class);
                                String compare_date = user1.getDate();

                                // The endpoints d1 and d2 are matched by exact string equality,
                                // because after and before exclude equal dates. Entries strictly
                                // between them are matched by parsed date.
                                try {
                                    Date date1 = df.parse(d1);
                                    Date date2 = df.parse(d2);
                                    Date date = df.parse(compare_date);
                                    if (date.after(date1) && date.before(date2) || d1.equals(compare_date) || d2.equals(compare_date)) {
                                        // Purchases are summed from each invoice's total value.
                                        buy[0] += Double.parseDouble(user1.getTotal());
                                    }
                                } catch (ParseException e) {
                                    // An invoice whose date cannot be parsed is skipped without
                                    // stopping the loop.
                                    e.printStackTrace();
                                }
                            }

                            // This requires the sell, money and product queries to have completed,
                            // so the row holds all four totals.
                            if (first[0] && third[0] && forth[0]) {
                                mandoop m = new mandoop();
                                m.setName(name);
                                m.setSell(sell[0]);
                                m.setBuy(buy[0]);
                                m.setMasrouf(masrouf[0]);
                                m.setProfit(profit[0]);
                                mandooplist.add(m);
                                // The report is triggered only once every shop has its row. It is
                                // delayed 500 ms and built from the rows in mandooplist, labelled
                                // with the range "d1 - d2".
                                if (mandooplist.size() == dashboard.shopList.size()) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(() -> {
                                        Profitreport report = new Profitreport();
                                        String report_name = report.setProfitreport(dashboard, mandooplist, d1 + " - " + d2);
                                        dashboard.shareFile(report_name);
                                        Toast.makeText(dashboard.getBaseContext(), " تم حفظ التقرير في فولدر CashPOS في ملفات الهاتف ", 0).show();
                                        progressdialog.dismiss();
                                    }, 500L);
                                }
                            }

                        }

                        /**
                         * second stays false after a failure, so no row is added for this shop.
                         */
                        public void onCancelled(DatabaseError databaseError) {
                            Toast.makeText(dashboard.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", 0).show();
                            progressdialog.dismiss();
                        }
                    }
