package com.calneno;

/**
 * Class to trigger the Data Binding Library
 */
public class DataBindingTriggerClass {
}
