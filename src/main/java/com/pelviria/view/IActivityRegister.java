/*
 * An empty interface: the register view type declares no methods.
 */
package com.pelviria.view;

public interface IActivityRegister {

}
