package com.drarevel.mongezpay.activities;

/**
 * Receipt-printing helper that air_charge creates with new and keeps in a field: the first
 * commit's code needs the class to compile and to create it, and calls no method of it (air_charge
 * prints through printer_type2.Printer and PrinterUtils). It is not a screen: nothing starts it.
 */
public class Priniting {
}
