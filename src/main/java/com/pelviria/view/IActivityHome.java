/*
 * An empty interface: the home view type declares no methods.
 */
package com.pelviria.view;

public interface IActivityHome {

}
