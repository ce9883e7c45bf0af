/*
 * Declares an empty public class with no fields or methods.
 */
package jp.ad.radix.ac;

public class DataBindingInfo {
}
