/*
 * Defines a one-method callback type whose implementers supply a no-argument action.
 */
package com.velrivex.edu.zhuxue.utility;

public interface  OnBackToDo {
   /**
    * Takes and returns nothing, so any result must be a side effect.
    */
   public void toDoMission();
}
