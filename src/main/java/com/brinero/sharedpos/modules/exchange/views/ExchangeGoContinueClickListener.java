/*
 * Forwards clicks on the exchange screen to its goContinue method. The two searchable spinners,
 * the list and the dialog are fixed when the listener is built. Each click passes them unchanged,
 * with the clicked view, to the owning exchange, where all of the continue logic lives.
 */
package com.brinero.sharedpos.modules.exchange.views;

import android.app.Dialog;
import android.view.View;

import com.brinero.sharedpos.utils.SearchableSpinner;

import java.util.List;

public final class ExchangeGoContinueClickListener implements View.OnClickListener {
  public final exchange owner;

  public final SearchableSpinner fromSpinner;

  public final SearchableSpinner toSpinner;

  public final List list;

  public final Dialog dialog;

  public ExchangeGoContinueClickListener(exchange owner, SearchableSpinner fromSpinner,
      SearchableSpinner toSpinner, List list, Dialog dialog) {
    this.owner = owner;
    this.fromSpinner = fromSpinner;
    this.toSpinner = toSpinner;
    this.list = list;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    // The spinners are read inside goContinue, so the selection that counts is the one shown at
    // click time, not the one at construction.
    owner.goContinue(fromSpinner, toSpinner, list, dialog, view);
  }
}
