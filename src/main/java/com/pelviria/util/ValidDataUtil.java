/*
 * Declares an empty class with no fields or methods.
 */
package com.pelviria.util;

public class ValidDataUtil {

}
