/*
 * Replaces the spinner popup. Each click snapshots the adapter's items and builds a new search
 * dialog. It also keeps the adapter indexes of the filtered rows, so a tap selects the right
 * original item.
 */
package com.brinero.sharedpos.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner whose list opens in a dialog with a search box: typing keeps only the items that
 * contain the text, and tapping one selects it.
 */
public class SearchableSpinner extends Spinner {

  public SearchableSpinner(Context context) {
    super(context);
  }

  public SearchableSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean performClick() {
    SpinnerAdapter adapter = getAdapter();
    // With no adapter, the ordinary spinner popup opens instead.
    if (adapter == null) return super.performClick();
    List<String> items = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
    // Maps each filtered row to its adapter index. For items Apple, Banana and Grape and the
    // search text a, contains is case-sensitive, so shown is [1, 2] and tapping the first row
    // selects index 1.
    List<Integer> shown = new ArrayList<>();
    ArrayAdapter<String> list = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
    EditText search = new EditText(getContext());
    search.setHint("بحث");
    ListView listView = new ListView(getContext());
    listView.setAdapter(list);
    LinearLayout layout = new LinearLayout(getContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(search);
    layout.addView(listView);
    AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(layout).create();
    Runnable filter = () -> {
      // Trimmed, so spaces around the typed text don't change the match.
      String text = search.getText().toString().trim();
      list.clear();
      shown.clear();
      for (int i = 0; i < items.size(); i++) {
        if (items.get(i).contains(text)) {
          shown.add(i);
          list.add(items.get(i));
        }
      }
    };
    search.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        filter.run();
      }

      public void afterTextChanged(Editable s) {
      }
    });
    listView.setOnItemClickListener((parent, view, position, id) -> {
      setSelection(shown.get(position));
      dialog.dismiss();
    });
    // Fills the list with every item before the dialog shows.
    filter.run();
    dialog.show();
    // Returns true without calling super, so the normal popup never opens.
    return true;
  }
}
