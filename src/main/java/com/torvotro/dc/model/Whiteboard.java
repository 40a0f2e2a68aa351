/*
 * Serializable holder for two lists, CommonData paths and Paint entries, both starting empty; the
 * setters replace the list references and the getters hand out the live lists.
 */
package com.torvotro.dc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Whiteboard implements Serializable {

    private List<CommonData> pathList = new ArrayList<>();
    private List<Paint> paintList = new ArrayList<>();

    public List<CommonData> getPathList() {
        return pathList;
    }

    public void setPathList(List<CommonData> pathList) {
        this.pathList = pathList;
    }

    public List<Paint> getPaintList() {
        return paintList;
    }

    public void setPaintList(List<Paint> paintList) {
        this.paintList = paintList;
    }
}
