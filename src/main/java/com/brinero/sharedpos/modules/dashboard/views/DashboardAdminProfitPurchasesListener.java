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
                    class DashboardAdminProfitPurchasesListener implements ValueEventListener {
                        /**
                         * Supplies shopList for the completion count, shareFile for the report and
                         * the base context for toasts.
                         */
                        final dashboardadmin dashboard;
                        /**
                         * This listener's own done flag, which the sales, money and product
                         * listeners of this shop read.
                         */
                        final boolean[] buyFinished;
                        /**
                         * Parses d1, d2 and each invoice date, so all three must follow its
                         * pattern for the range test to hold.
                         */
                        final SimpleDateFormat df;
                        /**
                         * Start of the range as text; besides being parsed, it is compared
                         * literally with each invoice date.
                         */
                        final String d1;
                        final String d2;
                        /**
                         * Running purchase total for this shop; in the shown code only this
                         * listener adds to it.
                         */
                        final double[] buy;
                        /**
                         * Done flags owned by the sibling listeners; this listener only reads
                         * them.
                         */
                        final boolean[] sellFinished;
                        final boolean[] moneyFinished;
                        final boolean[] productsFinished;
                        final String name;
                        /**
                         * Totals kept by the sibling listeners, read here only to fill the shop's
                         * row.
                         */
                        final double[] sell;
                        final double[] masrouf;
                        final double[] profit;
                        /**
                         * One list for every shop of the report; its size counts how many shops
                         * are complete.
                         */
                        final List mandooplist;
                        final int shopIndex;
                        /**
                         * A single dialog shared by all listeners of the report; any of them may
                         * dismiss it.
                         */
                        final ProgressDialog progressdialog;

                        /**
                         * The array references are kept as they are, not copied, so every write
                         * through them is visible to each listener given the same arrays.
                         */
                        DashboardAdminProfitPurchasesListener(dashboardadmin dashboard, boolean[] buyFinished, SimpleDateFormat df, String d1, String d2, double[] buy, boolean[] sellFinished, boolean[] moneyFinished, boolean[] productsFinished, String name, double[] sell, double[] masrouf, double[] profit, List mandooplist, int shopIndex, ProgressDialog progressdialog) {
                            this.dashboard = dashboard;
                            this.buyFinished = buyFinished;
                            this.df = df;
                            this.d1 = d1;
                            this.d2 = d2;
                            this.buy = buy;
                            this.sellFinished = sellFinished;
                            this.moneyFinished = moneyFinished;
                            this.productsFinished = productsFinished;
                            this.name = name;
                            this.sell = sell;
                            this.masrouf = masrouf;
                            this.profit = profit;
                            this.mandooplist = mandooplist;
                            this.shopIndex = shopIndex;
                            this.progressdialog = progressdialog;
                        }

                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Marks the buy query as finished. The check below reads only the
                            // other flags, so the last listener to return is the one that adds the
                            // row.
                            buyFinished[0] = true;

                            // Each child is one buy invoice. An empty snapshot leaves buy
                            // unchanged but still reaches the completion check.
                            for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                                // Maps the child onto Buyinvoice2, whose date and total are read
                                // as strings.
                                Buyinvoice2 invoice = noteDataSnapshot.getValue(Buyinvoice2.class);
                                String compare_date = invoice.getDate();

                                // The endpoints d1 and d2 are matched by exact string equality,
                                // because after and before exclude equal dates. Entries strictly
                                // between them are matched by parsed date.
                                try {
                                    // d1 and d2 are parsed again for each invoice. If either fails
                                    // to parse, every invoice falls into the catch and nothing is
                                    // added.
                                    Date date1 = df.parse(d1);
                                    Date date2 = df.parse(d2);
                                    Date date = df.parse(compare_date);
                                    // Because && binds tighter than ||, an invoice counts when it
                                    // lies strictly inside the range or its date text equals
                                    // either end. If d1 equals d2, no date can be both after and
                                    // before it, so only exact text matches count.
                                    if (date.after(date1) && date.before(date2) || d1.equals(compare_date) || d2.equals(compare_date)) {
                                        // Purchases are summed from each invoice's total value.
                                        buy[0] += Double.parseDouble(invoice.getTotal());
                                    }
                                } catch (ParseException e) {
                                    // An invoice whose date cannot be parsed is skipped without
                                    // stopping the loop.
                                    e.printStackTrace();
                                }
                            }

                            // This requires the sell, money and product queries to have completed,
                            // so the row holds all four totals.
                            if (sellFinished[0] && moneyFinished[0] && productsFinished[0]) {
                                // The row takes the four totals as they stand at this moment.
                                mandoop m = new mandoop();
                                m.setName(name);
                                m.setSell(sell[0]);
                                m.setBuy(buy[0]);
                                m.setMasrouf(masrouf[0]);
                                m.setProfit(profit[0]);
                                // The listener that completes each shop appends exactly one row
                                // here, so the list grows by one row per shop.
                                mandooplist.add(m);
                                // The report is triggered only once every shop has its row. It is
                                // delayed 500 ms and built from the rows in mandooplist, labelled
                                // with the range "d1 - d2".
                                if (mandooplist.size() == dashboard.shopList.size()) {
                                    // The Handler binds to the looper of the thread that runs this
                                    // callback, and the report task runs there.
                                    Handler handler = new Handler();
                                    handler.postDelayed(() -> {
                                        Profitreport report = new Profitreport();
                                        // The label joins the two range ends with " - ". The
                                        // returned name is what shareFile receives next.
                                        String report_name = report.setProfitreport(dashboard, mandooplist, d1 + " - " + d2);
                                        dashboard.shareFile(report_name);
                                        // Shows a short toast on the screen's base context once
                                        // the file has been shared.
                                        Toast.makeText(dashboard.getBaseContext(), " تم حفظ التقرير في فولدر CashPOS في ملفات الهاتف ", Toast.LENGTH_SHORT).show();
                                        // The dialog is closed only after the report has been
                                        // written and shared.
                                        progressdialog.dismiss();
                                    }, 500L);
                                }
                            }

                        }

                        /**
                         * buyFinished stays false after a failure, so no row is added for this shop.
                         */
                        public void onCancelled(DatabaseError databaseError) {
                            // Shows an error toast on the screen's base context.
                            Toast.makeText(dashboard.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
                            // This dialog is shared by every listener of the report, so one failed
                            // purchase query closes it for all shops.
                            progressdialog.dismiss();
                        }
                    }
