/*
 * Forwards a click in the home screen's view-arrangement dialog to MainActivity.arrangeViews. The
 * fifteen checkboxes and the dialog are fixed when the listener is built. On each click they are
 * passed back in the same order, with the clicked view, so arrangeViews reads their checked states
 * at click time and decides what to show. The listener holds no state of its own.
 */
package com.brinero.sharedpos.modules.home.views;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

public final class MainActivityArrangeViewsClickListener implements View.OnClickListener {
  public final MainActivity owner;

  public final CheckBox checkBox1;

  public final CheckBox checkBox2;

  public final CheckBox checkBox3;

  public final CheckBox checkBox4;

  public final CheckBox checkBox5;

  public final CheckBox checkBox6;

  public final CheckBox checkBox7;

  public final CheckBox checkBox8;

  public final CheckBox checkBox9;

  public final CheckBox checkBox10;

  public final CheckBox checkBox11;

  public final CheckBox checkBox12;

  public final CheckBox checkBox13;

  public final CheckBox checkBox14;

  public final CheckBox checkBox15;

  public final Dialog dialog;

  /**
   * Order matters here: each checkbox argument keeps its position through to arrangeViews.
   * Swapping two arguments would make arrangeViews read the wrong checkbox for that slot, with no
   * compile error, since all fifteen share one type.
   */
  public MainActivityArrangeViewsClickListener(MainActivity owner, CheckBox checkBox1,
      CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5,
      CheckBox checkBox6, CheckBox checkBox7, CheckBox checkBox8, CheckBox checkBox9,
      CheckBox checkBox10, CheckBox checkBox11, CheckBox checkBox12, CheckBox checkBox13,
      CheckBox checkBox14, CheckBox checkBox15, Dialog dialog) {
    this.owner = owner;
    this.checkBox1 = checkBox1;
    this.checkBox2 = checkBox2;
    this.checkBox3 = checkBox3;
    this.checkBox4 = checkBox4;
    this.checkBox5 = checkBox5;
    this.checkBox6 = checkBox6;
    this.checkBox7 = checkBox7;
    this.checkBox8 = checkBox8;
    this.checkBox9 = checkBox9;
    this.checkBox10 = checkBox10;
    this.checkBox11 = checkBox11;
    this.checkBox12 = checkBox12;
    this.checkBox13 = checkBox13;
    this.checkBox14 = checkBox14;
    this.checkBox15 = checkBox15;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    owner.arrangeViews(checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7, checkBox8, checkBox9, checkBox10, checkBox11, checkBox12, checkBox13, checkBox14, checkBox15, dialog, view);
  }
}
