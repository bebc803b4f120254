package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;

class BNavigator$4 implements BNDayNightChangedObserver {
  final BNavigator navigator;

  BNavigator$4(BNavigator navigator) {
    this.navigator = navigator;
  }
  
  @Override
  public void update(BNSubject subject, int type, int event, Object arg) {
    if (type != 1)
      return; 
    // The event code goes to the map style before any check, so every event of type 1 restyles the
    // map, including ones other than 2 and 3.
    BNMapController.getInstance().setStyleMode(event);
    // Events 2 and 3 alone call access$4200, with true and false; other events leave it uncalled.
    if (2 == event) {
      BNavigator.access$4200(this.navigator, true);
      return;
    } 
    if (3 == event)
      BNavigator.access$4200(this.navigator, false); 
  }
}
