package com.heytap.lab.decision;

/**
 * The ids of the decision module's bindable variables, as the data binding compiler numbers them
 * (0 is "_all").
 */
public class DecisionBrIds {
    public static final int decision = 1;
}
