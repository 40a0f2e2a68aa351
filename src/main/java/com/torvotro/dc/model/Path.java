/*
 * An android.graphics.Path subclass marked Serializable, adding nothing else.
 */
package com.torvotro.dc.model;

import java.io.Serializable;

public class Path extends android.graphics.Path implements Serializable {

}
