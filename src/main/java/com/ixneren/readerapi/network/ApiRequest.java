package com.ixneren.readerapi.network;

/**
 * A request of the JSON API: where to (url), the request body whose fields are posted (null: a
 * GET) and the bean class the reply's data is read into.
 */
public class ApiRequest {

    /**
     * Only the top-level primitive fields of body are posted; nested objects and arrays are left
     * out.
     */
    final Object body;
    final UrlRequest url;
    final Class<?> respClass;

    public ApiRequest(Object body, UrlRequest url, Class<?> respClass) {
        this.body = body;
        this.url = url;
        this.respClass = respClass;
    }
}
