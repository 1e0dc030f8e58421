/*
 * Holds a scene list; each Data element gives a scene ID, a name and Image text, which is null
 * when absent.
 */
package com.bradavan.lamp.bean;

import java.util.List;

public class SceneListBean {
    public List<DataBean> Data;

    public static class DataBean {
        /**
         * SceneID : 1
         * SceneName : contrast
         */

        public int SceneID;
        public String SceneName;
        public String Image;
    }
}
