// Stand-in for the third-party login SDK's OauthResult: the login data handed to the web page.
package com.ixneren.readerapi.account;

public class OauthResult {

    private String data;

    public String getData() {
        return data;
    }
}
