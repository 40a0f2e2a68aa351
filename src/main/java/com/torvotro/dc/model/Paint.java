/*
 * An android.graphics.Paint subclass marked Serializable, adding nothing else.
 */
package com.torvotro.dc.model;

import java.io.Serializable;

public class Paint extends android.graphics.Paint implements Serializable {
}
