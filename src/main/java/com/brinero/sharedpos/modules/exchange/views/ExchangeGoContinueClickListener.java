package com.brinero.sharedpos.modules.exchange.views;

import android.app.Dialog;
import android.view.View;

import com.brinero.sharedpos.utils.SearchableSpinner;

import java.util.List;

public final class ExchangeGoContinueClickListener implements View.OnClickListener {
  public final exchange owner;

  public final SearchableSpinner firstSpinner;

  public final SearchableSpinner secondSpinner;

  public final List list;

  public final Dialog dialog;

  public ExchangeGoContinueClickListener(exchange owner, SearchableSpinner firstSpinner,
      SearchableSpinner secondSpinner, List list, Dialog dialog) {
    this.owner = owner;
    this.firstSpinner = firstSpinner;
    this.secondSpinner = secondSpinner;
    this.list = list;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    owner.goContinue(firstSpinner, secondSpinner, list, dialog, view);
  }
}
