/*
 * Adds up one shop's expense entries within a date range into masrouf. When this is the last of
 * the four queries for that shop to return, it turns the shared sell, buy, masrouf and profit
 * values into a mandoop row. Once mandooplist holds a row for every shop in shopList, it writes
 * the profit PDF through Profitreport, shares it and dismisses the dialog. The flags and totals
 * live in one-element arrays owned by the caller, so each shop needs its own set of arrays or the
 * rows would mix totals.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.modules.dashboard.models.mandoop;
import com.brinero.sharedpos.modules.dashboard.pdf.Profitreport;
import com.brinero.sharedpos.modules.moneybox.models.money2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

                    /**
                     * Listener for one shop's money entries. It is one of four listeners that
                     * share the same flag and total arrays. One-element arrays let each listener
                     * change values the other three read.
                     */
                    class DashboardAdminProfitExpensesListener implements ValueEventListener {
                        final dashboardadmin dashboard;
                        /**
                         * This listener's own done flag, which the other three listeners read.
                         */
                        final boolean[] moneyFinished;
                        final SimpleDateFormat df;
                        final String d1;
                        final String d2;
                        /**
                         * The running total of matching expense values for this shop, added onto
                         * whatever the caller put in it.
                         */
                        final double[] masrouf;
                        final boolean[] sellFinished;
                        final boolean[] buyFinished;
                        final boolean[] productsFinished;
                        final String name;
                        /**
                         * sell, buy and profit are filled by the other listeners, and this one
                         * only reads them when it builds the row.
                         */
                        final double[] sell;
                        final double[] buy;
                        final double[] profit;
                        /**
                         * Shared across all shops. Its size is compared with shopList to tell when
                         * the report is due.
                         */
                        final List mandooplist;
                        final int shopIndex;
                        final ProgressDialog progressdialog;

                        DashboardAdminProfitExpensesListener(dashboardadmin dashboard, boolean[] moneyFinished, SimpleDateFormat df, String d1, String d2, double[] masrouf, boolean[] sellFinished, boolean[] buyFinished, boolean[] productsFinished, String name, double[] sell, double[] buy, double[] profit, List mandooplist, int shopIndex, ProgressDialog progressdialog) {
                            this.dashboard = dashboard;
                            this.moneyFinished = moneyFinished;
                            this.df = df;
                            this.d1 = d1;
                            this.d2 = d2;
                            this.masrouf = masrouf;
                            this.sellFinished = sellFinished;
                            this.buyFinished = buyFinished;
                            this.productsFinished = productsFinished;
                            this.name = name;
                            this.sell = sell;
                            this.buy = buy;
                            this.profit = profit;
                            this.mandooplist = mandooplist;
                            this.shopIndex = shopIndex;
                            this.progressdialog = progressdialog;
                        }

                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Marks this query as done. The check below reads only the other three
                            // flags, so whichever listener finishes last builds the row.
                            moneyFinished[0] = true;

                            for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                                money2 moneyobject = noteDataSnapshot.getValue(money2.class);
                                String compare_date = moneyobject.getDate();

                                // The range includes both ends. Date.after and Date.before are
                                // strict, so an entry whose date string equals d1 or d2 exactly is
                                // matched by text instead.
                                try {
                                    // d1 and d2 are parsed for every entry and must follow the
                                    // pattern of df, because a ParseException on them skips every
                                    // entry.
                                    Date date1 = df.parse(d1);
                                    Date date2 = df.parse(d2);
                                    Date date = df.parse(compare_date);
                                    // Only entries whose notes start with the fixed prefix add to
                                    // masrouf. Other entries in the range are ignored.
                                    if ((date.after(date1) && date.before(date2) || d1.equals(compare_date) || d2.equals(compare_date)) && moneyobject.getNotes().startsWith("مصروف")) {
                                        // For example, an entry dated d1 with value 40 and the
                                        // prefix adds 40, while one dated after d2 adds nothing.
                                        masrouf[0] += Double.parseDouble(moneyobject.getValue());
                                    }
                                } catch (ParseException e) {
                                    // An entry whose date fails to parse is skipped and adds
                                    // nothing. Only ParseException is caught, so a non-numeric
                                    // value ends the loop.
                                    e.printStackTrace();
                                }
                            }

                            // This is true only once the sell, buy and profit queries have also
                            // returned, so each shop gets one row.
                            if (sellFinished[0] && buyFinished[0] && productsFinished[0]) {
                                mandoop m = new mandoop();
                                m.setName(name);
                                m.setSell(sell[0]);
                                m.setBuy(buy[0]);
                                m.setMasrouf(masrouf[0]);
                                m.setProfit(profit[0]);
                                mandooplist.add(m);
                                // The report is built once every shop in shopList has its row. It
                                // runs 500 ms later and uses every row in mandooplist.
                                if (mandooplist.size() == dashboard.shopList.size()) {
                                    // For example, with three shops the third row added brings the
                                    // size to 3 and starts the report. If one shop's query fails,
                                    // the size never reaches the shop count and no report is
                                    // written for that run.
                                    Handler handler = new Handler();
                                    // The 500 ms delay runs on the calling thread's looper.
                                    // mandooplist is read when the task fires, not when it is
                                    // posted.
                                    handler.postDelayed(() -> {
                                        Profitreport report = new Profitreport();
                                        // setProfitreport names the file by the current time and
                                        // sums the rows' profit text for the footer. The name it
                                        // returns is what shareFile receives.
                                        String report_name = report.setProfitreport(dashboard, mandooplist, d1 + " - " + d2);
                                        dashboard.shareFile(report_name);
                                        Toast.makeText(dashboard.getBaseContext(), " تم حفظ التقرير في فولدر CashPOS في ملفات الهاتف ", Toast.LENGTH_SHORT).show();
                                        progressdialog.dismiss();
                                    }, 500L);
                                }
                            }

                        }

                        /**
                         * On failure moneyFinished stays false, so none of the four listeners adds a row
                         * for this shop.
                         */
                        public void onCancelled(DatabaseError databaseError) {
                            Toast.makeText(dashboard.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
                            // The dialog closes here even though listeners for other shops may
                            // still answer later.
                            progressdialog.dismiss();
                        }
                    }
