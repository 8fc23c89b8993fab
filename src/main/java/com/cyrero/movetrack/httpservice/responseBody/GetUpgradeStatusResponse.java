/*
 * Reply with a kid id and a status string for an upgrade.
 */
package com.cyrero.movetrack.httpservice.responseBody;

public class GetUpgradeStatusResponse extends BaseResponse {
    public String kid_id;
    public String status;
}
