/*
 * Reply listing clients, each with a cid, a name, an integer access_type and an expired flag.
 * Entries are Serializable and have no setters, so once constructed an entry's values cannot
 * change through this class. The outer reply hands out its list directly through getClients.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import java.io.Serializable;
import java.util.List;

public class AuthorizationResponse extends BaseResponse {
    private List<AuthorizationsItem> clients;

    /**
     * Returns the stored list and not a copy, so a caller that adds or removes entries changes
     * this reply's contents.
     */
    public List<AuthorizationResponse.AuthorizationsItem> getClients() {
        return clients;
    }

    /**
     * Keeps all four values private behind getters, so it stays read-only after construction,
     * unlike the device entry, which can toggle its flag.
     */
    public static class AuthorizationsItem implements Serializable {
        private String cid, name;
        private int access_type;
        private boolean expired;

        public AuthorizationsItem(String cid, String name, int access_type, boolean expired) {
            this.cid = cid;
            this.name = name;
            this.access_type = access_type;
            this.expired = expired;
        }

        public int getAccess_type() {
            return access_type;
        }

        public String getCid() {
            return cid;
        }

        public String getName() {
            return name;
        }

        public boolean isExpired() {
            return expired;
        }

        @Override
        public String toString() {
            return "AuthorizationsItem{" +
                    "cid='" + cid + '\'' +
                    ", name='" + name + '\'' +
                    ", access_type=" + access_type +
                    ", expired=" + expired +
                    '}';
        }
    }
}
