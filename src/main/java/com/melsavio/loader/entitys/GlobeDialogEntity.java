/*
 * Describes a global dialog by an int show type and a list of extra entries. toString prints both
 * fields.
 */
package com.melsavio.loader.entitys;

import java.util.List;

/**
 * @ClassName GlobeDialogEntity
 */

public class GlobeDialogEntity {
    /**
     * 显示类型
     */
    private int showType;
    /**
     * 附加信息
     */
    private List<U17Map> ext;

    public List<U17Map> getExt() {
        return ext;
    }

    public int getShowType() {
        return showType;
    }

    public void setExt(List<U17Map> ext) {
        this.ext = ext;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    @Override
    public String toString() {
        // Relies on the list's own toString for ext. For example, showType 2 with an empty list
        // prints GlobeDialogEntity{showType=2, ext=[]}, and a null list prints ext=null.
        return "GlobeDialogEntity{" +
                "showType=" + showType +
                ", ext=" + ext +
                '}';
    }
}
