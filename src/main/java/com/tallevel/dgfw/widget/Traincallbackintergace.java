/*
 * TrainNumberDialog calls callback with the confirmed train number, then startDate with its start
 * time.
 */
package com.tallevel.dgfw.widget;

/**
 * 车次选择接口
 *
 */
public interface Traincallbackintergace {
   public void callback(String trainNo);	
   public void startDate(String startDate);
}
