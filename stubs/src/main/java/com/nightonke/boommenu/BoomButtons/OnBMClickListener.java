// Stand-in for OnBMClickListener of the boom menu library com.nightonke:boommenu (no registry
// serves it), written from HomeActivity's calls: told the index of the tapped button.
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {

    void onBoomButtonClick(int index);
}
