/*
 * Holds the callback interface that receives a finished news-type result event.
 */
package com.duowan.api.comm;

import com.duowan.api.event.GetNewsTypeEvent;

public class UrlModel {
    public interface GetNewsTypeListener {
        void onResponse(GetNewsTypeEvent event);
    }
}
