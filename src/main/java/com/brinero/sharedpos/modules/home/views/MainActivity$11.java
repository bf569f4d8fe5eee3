package com.brinero.sharedpos.modules.home.views;

import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.base.InternetConnection;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.omla.models.omla;
import com.brinero.sharedpos.modules.omla.models.omla2;
import com.brinero.sharedpos.modules.omlatransactions.models.omlatransaction;
import com.brinero.sharedpos.modules.omlatransactions.models.omlatransaction2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rebuilds the local client table from a snapshot of the client node. For each client it then
 * reads that client's transactions, sorts them by date, recomputes the unpaid balance and writes
 * it back locally and to the cloud. After the last client (at once with none) it starts the
 * products download.
 */
class MainActivity$11 implements ValueEventListener {
    List<omla2> omlaList;
    MainActivity mainActivity;
    ProgressDialog progressDialog;

    MainActivity$11(MainActivity mainActivity, List list, ProgressDialog progressDialog) {
        this.mainActivity = mainActivity;
        this.omlaList = list;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // The list is shared with the caller and filled again on every snapshot, so it is emptied
        // first.
        if (omlaList.size() > 0) {
            omlaList.clear();
        }

        //looping through all the nodes in Firebase database
        for (final DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
            omla2 user1 = noteDataSnapshot.getValue(omla2.class);

            omlaList.add(user1);

        }

        // With no clients the per-client loop below never runs, so the dialog is closed and the
        // products download is started from here in that case.
        if (omlaList.size() == 0) {
            progressDialog.dismiss();
            mainActivity.getproductsfromserver(progressDialog);
        }

        mainActivity.db.deleteuploadedclient();

        for (int i = 0; i < omlaList.size(); i++) {
            omla a = new omla();
            a.setId(omlaList.get(i).getId());
            a.setName(omlaList.get(i).getName());
            a.setPhone(omlaList.get(i).getPhone());
            a.setAddress(omlaList.get(i).getAddress());
            // parseDouble throws on null or non-numeric text. That ends the whole callback, so
            // every numeric field here must be present and numeric.
            a.setHasmoney(Double.parseDouble(omlaList.get(i).getHasmoney()));
            a.setId(omlaList.get(i).getId());
            a.setNotes(omlaList.get(i).getNotes());
            a.setMaxnotpaid(Double.parseDouble(omlaList.get(i).getMaxnotpaid()));
            a.setPaymoney(Double.parseDouble(omlaList.get(i).getPaymoney()));
            a.setUploaded(omlaList.get(i).getUploaded());
            a.setMandoop(omlaList.get(i).getMandoop());
            a.setAddedby(omlaList.get(i).getAddedby());

                    // Tax, lat and lng are optional; when they are null the omla keeps its
                    // default.
                    if (omlaList.get(i).getTax() != null)
                        a.setTax(omlaList.get(i).getTax());

            if (omlaList.get(i).getLat() != null)
                a.setLat(Double.parseDouble(omlaList.get(i).getLat()));

            if (omlaList.get(i).getLng() != null)
                a.setLng(Double.parseDouble(omlaList.get(i).getLng()));

            // maxinvoices falls back to 1 when it is null, an empty string or the literal text
            // "null".
            if (omlaList.get(i).getMaxinvoices() != null) {
                if (!omlaList.get(i).getMaxinvoices().equals("")) {
                    if (omlaList.get(i).getMaxinvoices() != null && !omlaList.get(i).getMaxinvoices().equals("null"))
                        a.setMaxinvoices(Integer.parseInt(omlaList.get(i).getMaxinvoices()));
                    else
                        a.setMaxinvoices(1);
                } else
                    a.setMaxinvoices(1);
            } else
                a.setMaxinvoices(1);

            // A client with no mandoop is always stored. An admin session stores every client. A
            // user session stores only clients whose mandoop equals the user's phone or admin id.
            // With neither session, clients that have a mandoop are skipped.
            if (omlaList.get(i).getMandoop() != null) {
                if (SheredPrefranseHelper.getAdminData(mainActivity) != null) {
                    mainActivity.db.insert_date(a);
                } else if (SheredPrefranseHelper.getUserData(mainActivity) != null) {
                    if (SheredPrefranseHelper.getUserData(mainActivity).getPhone().equals(omlaList.get(i).getMandoop())
                            || SheredPrefranseHelper.getUserData(mainActivity).getAdminid().equals(omlaList.get(i).getMandoop())
                    )
                        mainActivity.db.insert_date(a);
                }
            } else {
                mainActivity.db.insert_date(a);
            }
        }

        mainActivity.db.removeDuplicateClients();

        // The 1 ms delays move the per-client reads to later turns of the current thread's looper,
        // after the client inserts and duplicate removal above.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            // One list is reused by every client's callback, and each callback clears it first.
            // This relies on the callbacks running one at a time on the main thread.
            final List<omlatransaction2> omlatransList = new ArrayList<>();
            // Counts the clients' callbacks that have arrived, in whatever order they come.
            final int[] done = {0};
            for (int i = 0; i < omlaList.size(); i++) {
                int finalI = i;
                Handler handler2 = new Handler();

                handler2.postDelayed(() -> {
                    DatabaseReference omlatransReference;
                    // Path is OmlaTransactions/<admin id>/<client id>. An admin uses its own id; a
                    // user uses its adminid.
                    if (SheredPrefranseHelper.getAdminData(mainActivity) != null)
                        omlatransReference = FirebaseDatabase.getInstance().getReference("OmlaTransactions").child(SheredPrefranseHelper.getAdminData(mainActivity).getId()).child(omlaList.get(finalI).getId());
                    else
                        omlatransReference = FirebaseDatabase.getInstance().getReference("OmlaTransactions").child(SheredPrefranseHelper.getUserData(mainActivity).getAdminid()).child(omlaList.get(finalI).getId());
                    omlatransReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // if there is previous items
                            if (omlatransList.size() > 0) {
                                omlatransList.clear();
                            }
                            // The first callback to arrive deletes, before any client's
                            // transactions are inserted, so it runs once per refresh.
                            if (done[0]++ == 0) {
                                mainActivity.db.deleteuploadedclienttrans();
                            }
                            //looping through all the nodes in Firebase database
                            for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {

                                omlatransaction2 transuser1 = noteDataSnapshot.getValue(omlatransaction2.class);

                                omlatransList.add(transuser1);

                            }

                            // Sorting

                            Collections.sort(omlatransList, new Comparator<omlatransaction2>() {
                                // Dates are tried as "dd-MM-yyyy HH:mm:ss", then "dd-MM-yyyy",
                                // then "ddMMyyyyhhmmss", and finally plain string order. Both
                                // dates must parse with the same format. A date-time compared with
                                // a date-only value falls to the second format; that format reads
                                // only the date part of the first value, so on the same day both
                                // compare equal.
                                public int compare(omlatransaction2 o1, omlatransaction2 o2) {
                                    int compare = 0;
                                    SimpleDateFormat formatter;
                                    Date date1;
                                    Date date2;
                                    try {
                                        formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
                                        date1 = formatter.parse(o1.getDate());
                                        date2 = formatter.parse(o2.getDate());
                                        compare = date1.compareTo(date2);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        try {
                                            formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                                            date1 = formatter.parse(o1.getDate());
                                            date2 = formatter.parse(o2.getDate());
                                            compare = date1.compareTo(date2);
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                            try {
                                                formatter = new SimpleDateFormat("ddMMyyyyhhmmss", Locale.US);
                                                date1 = formatter.parse(o1.getDate());
                                                date2 = formatter.parse(o2.getDate());
                                                compare = date1.compareTo(date2);
                                            } catch (Exception e3) {
                                                e3.printStackTrace();
                                                compare = o1.getDate().compareTo(o2.getDate());
                                            }
                                        }
                                    }
                                    return compare;
                                }
                            });
                            // This is the running unpaid balance, and order matters because a
                            // correction entry replaces it. Example: purchase with notpaid 100
                            // gives 100, a payment with value 30 gives 70, then a correction with
                            // notpaid 50 gives 50.
                            Double not_paid = 0.0;
                            for (int j = 0; j < omlatransList.size(); j++) {
                                omlatransaction a = new omlatransaction();
                                a.setId(omlatransList.get(j).getId());
                                a.setDate(omlatransList.get(j).getDate());
                                a.setName(omlatransList.get(j).getName());
                                a.setInvoiceId(omlatransList.get(j).getInvoiceId());
                                a.setValue(Double.parseDouble(omlatransList.get(j).getValue()));
                                a.setNotpaid(Double.parseDouble(omlatransList.get(j).getNotpaid()));
                                a.setProcess(omlatransList.get(j).getProcess());
                                a.setAddedby(omlatransList.get(j).getAddedby());
                                a.setUploaded(omlatransList.get(j).getUploaded());

                                mainActivity.db.insert_date(a);

                                // Only the first marker found in the process text applies.
                                // Purchase and balance entries add notpaid. Payment and return
                                // entries subtract value. A correction sets the balance outright.
                                // Other processes are still inserted but leave the balance
                                // unchanged.
                                if (omlatransList.get(j).getProcess().contains("شراء")) {
                                    not_paid = not_paid + Double.parseDouble(omlatransList.get(j).getNotpaid());
                                } else if (omlatransList.get(j).getProcess().contains("دفع")) {
                                    not_paid = not_paid - Double.parseDouble(omlatransList.get(j).getValue());
                                } else if (omlatransList.get(j).getProcess().contains("ارجاع")
                                ) {
                                    not_paid = not_paid - Double.parseDouble(omlatransList.get(j).getValue());
                                } else if (omlatransList.get(j).getProcess().contains("رصيد")) {
                                    not_paid = not_paid + Double.parseDouble(omlatransList.get(j).getNotpaid());
                                } else if (omlatransList.get(j).getProcess().contains("تصحيح")) {
                                    not_paid = Double.parseDouble(omlatransList.get(j).getNotpaid());
                                }
                                // This runs only after the client's last transaction. A client
                                // with no transactions never reaches it, so its paymoney stays as
                                // downloaded.
                                if (j == omlatransList.size() - 1) {
                                    omla2 newomla = omlaList.get(finalI);
                                    newomla.setPaymoney(not_paid + "");
                                    mainActivity.db.updateData(newomla);

                                    // upload to cloud ::
                                    if (InternetConnection.checkConnection(mainActivity)) {

                                        // The cloud copy is written only when a connection is
                                        // reported and someone is logged in. The local update
                                        // above happens regardless.
                                        if (SheredPrefranseHelper.getUserData(mainActivity) != null || SheredPrefranseHelper.getAdminData(mainActivity) != null) {
                                            final omla2 u = omlaList.get(finalI);
                                            final Map<String, Object> hashMap = new HashMap<>();
                                            hashMap.put("id", u.getId());
                                            hashMap.put("name", u.getName());
                                            hashMap.put("phone", u.getPhone());
                                            hashMap.put("address", u.getAddress());
                                            hashMap.put("notes", u.getNotes());
                                            hashMap.put("hasmoney", u.getHasmoney() + "");
                                            // Numbers are stored as strings to match the string
                                            // fields omla2 reads back.
                                            hashMap.put("paymoney", not_paid + "");
                                            hashMap.put("maxnotpaid", u.getMaxnotpaid() + "");
                                            hashMap.put("maxinvoices", u.getMaxinvoices() + "");
                                            hashMap.put("addedby", u.getAddedby());
                                            hashMap.put("uploaded", "1");
                                            hashMap.put("tax", u.getTax());
                                            hashMap.put("mandoop", u.getMandoop());
                                            hashMap.put("lat", u.getLat());
                                            hashMap.put("lng", u.getLng());


                                            if (SheredPrefranseHelper.getAdminData(mainActivity) != null)
                                                mainActivity.reference = FirebaseDatabase.getInstance().getReference("Omla").child(SheredPrefranseHelper.getAdminData(mainActivity).getId()).child(u.getId());
                                            else
                                                mainActivity.reference = FirebaseDatabase.getInstance().getReference("Omla").child(SheredPrefranseHelper.getUserData(mainActivity).getAdminid()).child(u.getId());

                                            // The write's result is not acted on; the refresh
                                            // carries on whether it succeeds or fails.
                                            mainActivity.reference.setValue(hashMap)
                                                    .addOnCompleteListener(task1 -> {
                                                        boolean success = task1.isSuccessful();
                                                    });

                                        }

                                    }


                                }
                            }
                            // Completion waits for every client's callback to have arrived.
                            if (done[0] == omlaList.size()) {
                                progressDialog.dismiss();

                                mainActivity.getproductsfromserver(progressDialog);
                                Toast.makeText(mainActivity, "تم تحديث بيانات العملاء بنجاح ..", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed read for any single client closes both dialogs.
                            Toast.makeText(mainActivity.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            mainActivity.dialog.dismiss();

                        }
                    });

                }, 1);

            }
        }, 1);

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Toast.makeText(mainActivity.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
        mainActivity.dialog.dismiss();
    }
}
