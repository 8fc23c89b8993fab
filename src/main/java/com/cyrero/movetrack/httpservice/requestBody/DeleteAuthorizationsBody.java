/*
 * Wraps a list of client strings; the list reference is stored as given, without copying.
 */
package com.cyrero.movetrack.httpservice.requestBody;

import java.util.List;

public class DeleteAuthorizationsBody {

    private List<String> clients;

    public DeleteAuthorizationsBody(List<String> clients) {
        this.clients = clients;
    }
}
