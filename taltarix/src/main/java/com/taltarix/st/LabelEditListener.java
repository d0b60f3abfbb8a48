/*
 * Forwards every action event to the panel's commitLabelEdit; the event itself is not read.
 */
package com.taltarix.st;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LabelEditListener implements ActionListener {
  public void actionPerformed(ActionEvent evt) {
    panel.commitLabelEdit();
  }
 
  private final STPanel panel;

  LabelEditListener(STPanel panel) {
    this.panel = panel;
  }
}
