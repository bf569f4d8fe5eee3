/*
 * Totals one shop's sales over the range d1 to d2, using the after-discount amount of each sell
 * invoice. It runs as one of four listeners per shop, next to the buy, money and product
 * listeners, and they share done flags and totals through arrays. The listener that finds the
 * other three flags already set builds the shop's mandoop row from all four totals and appends it
 * to the shared mandooplist. Once every shop in dashboard.shopList has a row, a task posted 500 ms
 * later writes the profit report, shares it and closes the progress dialog.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.modules.dashboard.models.Sellinvoice2;
import com.brinero.sharedpos.modules.dashboard.models.mandoop;
import com.brinero.sharedpos.modules.dashboard.pdf.Profitreport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

                    /**
                     * Listener for one shop's sell invoices. It shares flags and totals with the
                     * buy, money and product listeners for the same shop. The one-element arrays
                     * carry updates between them.
                     */
                    class DashboardAdminProfitSalesListener implements ValueEventListener {
                        /**
                         * Source of shopList for the completion check, of shareFile, and of the
                         * context used for toasts.
                         */
                        final dashboardadmin dashboard;
                        /**
                         * This listener's own done flag, read by the buy, money and product
                         * listeners of the same shop.
                         */
                        final boolean[] sellFinished;
                        /**
                         * Parses both range ends and every invoice date, so they must all share
                         * its pattern.
                         */
                        final SimpleDateFormat df;
                        /**
                         * Lower end of the range as text, also compared literally with each
                         * invoice date.
                         */
                        final String d1;
                        final String d2;
                        /**
                         * Running sales total for this shop; among the shown listeners only this
                         * one adds to it.
                         */
                        final double[] sell;
                        /**
                         * Flags owned by the sibling listeners, which this one reads but never
                         * sets.
                         */
                        final boolean[] moneyFinished;
                        final boolean[] buyFinished;
                        final boolean[] productsFinished;
                        final String name;
                        /**
                         * Totals from the sibling listeners, used here only to fill the row.
                         */
                        final double[] buy;
                        final double[] masrouf;
                        final double[] profit;
                        /**
                         * Shared by every shop's listeners; each completed shop adds one row, so
                         * its size counts the finished shops.
                         */
                        final List mandooplist;
                        final int shopIndex;
                        /**
                         * One dialog for the whole report, which any listener may dismiss.
                         */
                        final ProgressDialog progressdialog;

                        /**
                         * The arrays and the list are stored by reference, so this listener and
                         * its siblings update the same objects.
                         */
                        DashboardAdminProfitSalesListener(dashboardadmin dashboard, boolean[] sellFinished, SimpleDateFormat df, String d1, String d2, double[] sell, boolean[] moneyFinished, boolean[] buyFinished, boolean[] productsFinished, String name, double[] buy, double[] masrouf, double[] profit, List mandooplist, int shopIndex, ProgressDialog progressdialog) {
                            this.dashboard = dashboard;
                            this.sellFinished = sellFinished;
                            this.df = df;
                            this.d1 = d1;
                            this.d2 = d2;
                            this.sell = sell;
                            this.moneyFinished = moneyFinished;
                            this.buyFinished = buyFinished;
                            this.productsFinished = productsFinished;
                            this.name = name;
                            this.buy = buy;
                            this.masrouf = masrouf;
                            this.profit = profit;
                            this.mandooplist = mandooplist;
                            this.shopIndex = shopIndex;
                            this.progressdialog = progressdialog;
                        }

                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Marks the sell query as done before summing. The row is built below
                            // only if the other three flags are already set.
                            sellFinished[0] = true;

                            // Each child is one sell invoice. With no children, sell stays as it
                            // was, but the completion check below still runs.
                            for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                                // Maps the child onto Sellinvoice2; its date and after-discount
                                // amount are strings.
                                Sellinvoice2 invoice = noteDataSnapshot.getValue(Sellinvoice2.class);
                                String compare_date = invoice.getDate();

                                // Both ends of the range are included. The strict after/before
                                // test misses an entry dated exactly d1 or d2, so the string
                                // equality checks catch those entries.
                                try {
                                    // Both ends are re-parsed for every invoice. If either cannot
                                    // be parsed, each invoice ends in the catch and the shop's
                                    // sales stay unchanged.
                                    Date date1 = df.parse(d1);
                                    Date date2 = df.parse(d2);
                                    Date date = df.parse(compare_date);
                                    // && groups before ||, so an invoice is included if it lies
                                    // strictly inside the range or its date text equals d1 or d2.
                                    // When d1 and d2 are the same, only exact text matches can
                                    // pass.
                                    if (date.after(date1) && date.before(date2) || d1.equals(compare_date) || d2.equals(compare_date)) {
                                        // Sales are summed from the after-discount amount, not
                                        // from any pre-discount total.
                                        sell[0] += Double.parseDouble(invoice.getAfterdiscount());
                                    }
                                } catch (ParseException e) {
                                    // An invoice with an unparsable date is left out of the sum,
                                    // and the loop moves on.
                                    e.printStackTrace();
                                }
                            }

                            // Whichever of the four listeners sees the other three flags set adds
                            // the single mandoop row for this shop.
                            if (moneyFinished[0] && buyFinished[0] && productsFinished[0]) {
                                // The row takes the four totals as they are at this moment.
                                mandoop m = new mandoop();
                                m.setName(name);
                                m.setSell(sell[0]);
                                m.setBuy(buy[0]);
                                m.setMasrouf(masrouf[0]);
                                m.setProfit(profit[0]);
                                // Each completed shop adds one row here, so the shared list's size
                                // equals the number of shops already done.
                                mandooplist.add(m);
                                // Only the listener that adds the last shop's row triggers the
                                // report. After a 500 ms delay, it writes the rows of every shop,
                                // shares the file and closes the dialog.
                                if (mandooplist.size() == dashboard.shopList.size()) {
                                    // The Handler binds to the looper of the thread delivering
                                    // this callback, so the report task runs on that thread.
                                    Handler handler = new Handler();
                                    handler.postDelayed(() -> {
                                        Profitreport report = new Profitreport();
                                        // The label is the two range ends joined by " - ". The
                                        // name this call returns is handed to shareFile.
                                        String report_name = report.setProfitreport(dashboard, mandooplist, d1 + " - " + d2);
                                        dashboard.shareFile(report_name);
                                        // Shows a short toast on the base context after the share
                                        // call.
                                        Toast.makeText(dashboard.getBaseContext(), " تم حفظ التقرير في فولدر CashPOS في ملفات الهاتف ", Toast.LENGTH_SHORT).show();
                                        // The dialog closes only after the report step has run.
                                        progressdialog.dismiss();
                                    }, 500L);
                                }
                            }

                        }

                        /**
                         * sellFinished is never set here, so this shop contributes no row.
                         */
                        public void onCancelled(DatabaseError databaseError) {
                            // Shows an error toast on the screen's base context.
                            Toast.makeText(dashboard.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
                            // Because the dialog is shared, a failed sales query closes it for the
                            // whole report.
                            progressdialog.dismiss();
                        }
                    }
