/*
 * Declares an empty public class with no fields or methods.
 */
package org.lornevio.controleponto;

public class DateYearMonthPickerFragment {}
