/*
 * Checks the app's ApiClient against the in-process server. The base URL comes from the IS_RU
 * setting, answers reach onDataReceived, error ids reach handleErrorCode, requests with no answer
 * reach only onFinished, and a delete request carries its body. Recorder subclasses BaseCallback
 * and logs which hook ran, in order, so each test can wait for the first entry and then compare
 * the whole list.
 */
package com.cyrero.movetrack.httpservice;

import android.content.Context;

import com.cyrero.movetrack.AppTest;
import com.cyrero.movetrack.TestApp;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.httpservice.requestBody.DeleteAuthorizationsBody;
import com.cyrero.movetrack.httpservice.requestBody.LoginRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.AuthorizationResponse;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetUserInfoResponse;
import com.cyrero.movetrack.httpservice.responseBody.RegisterOrLoginResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.client.Response;

import static org.junit.Assert.assertEquals;

public class ApiClientTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** BaseCallback as its callers subclass it, recording which branch ran. */
    private static class Recorder<T extends BaseResponse> extends BaseCallback<T> {
        /**
         * Entries are added as answers are delivered on the main looper, which is why the tests
         * wait for the list to fill.
         */
        final List<String> calls = new ArrayList<>();

        Recorder(Context context) {
            super(context, "ApiClientTest");
        }

        @Override
        public void onDataReceived(T response) {
            calls.add("data");
        }

        @Override
        public void onFinished() {
            calls.add("finished");
        }

        @Override
        public void handleErrorCode(int errorCode, Response response) {
            // Calls super first, so BaseCallback's own error handling still runs before the entry
            // is recorded.
            super.handleErrorCode(errorCode, response);
            // An entry reads like error 6 username: the error id followed by the response's error
            // field.
            calls.add("error " + errorCode + " " + lastResponse.getErrorField());
        }
    }

    @Test
    public void theSettingPointsTheAppAtTheStandInServerAndItsAnswersComeBack() {
        String host = "http://127.0.0.1:" + TestApp.server.port();
        // Both the stored setting and ApiClient's base URL equal the address that TestApp.onCreate
        // wrote.
        assertEquals(host, CommonUtil.getIsRu(app));
        assertEquals(host, ApiClient.getBaseUrl());

        String uid = logIn(uniq("ivy"));
        Recorder<GetUserInfoResponse> callback = new Recorder<>(app);
        ApiClient.getApi().getUserInfo(uid, null, callback);
        waitFor(() -> !callback.calls.isEmpty());
        // The list holds only data when first filled, and lastResponse carries the user id the
        // server answered with.
        assertEquals(Collections.singletonList("data"), callback.calls);
        assertEquals(uid, callback.lastResponse.user_id);

        // After the server's language is blanked and a sync runs, the app's language and the
        // server's must agree, whichever side syncUserLanguage writes.
        TestApp.server.user(uid).addProperty("lang", "");
        LanguageUtils.syncUserLanguage();
        waitFor(() -> CommonUtil.getLanguage().equals(TestApp.server.user(uid).get("lang").getAsString()));
    }

    @Test
    public void errorIdsGoToHandleErrorCodeAndLostRequestsToOnFinished() {
        logIn(uniq("joe"));
        Recorder<RegisterOrLoginResponse> refused = new Recorder<>(app);
        // An unknown user name is refused with error id 6, naming the username field.
        ApiClient.getApi().loginUser(new LoginRequestBody(uniq("nobody"), "secret1234", null, ""), refused);
        waitFor(() -> !refused.calls.isEmpty());
        assertEquals(Collections.singletonList("error 6 username"), refused.calls);

        // Pointing the client at this address makes the request fail without any HTTP reply.
        ApiClient.setDomain("http://127.0.0.1:1");
        Recorder<GetUserInfoResponse> lost = new Recorder<>(app);
        ApiClient.getApi().getUserInfo("u", null, lost);
        waitFor(() -> !lost.calls.isEmpty());
        // A lost request records only finished, with neither data nor an error code.
        assertEquals(Collections.singletonList("finished"), lost.calls);
    }

    @Test
    public void deleteCarriesItsBodyAndTheMovedAuthorization() {
        String uid = logIn(uniq("kim"));
        TestApp.server.addAuthorization(uid, "c1", "Speaker", 1, false);
        TestApp.server.addAuthorization(uid, "c2", "Car", 1, false);

        // The delete sends the list of client ids as its body, plus the auth string ApiClient
        // builds from the session.
        BaseResponse deleted = call(cb -> ApiClient.getApi().deleteAuthorization(ApiClient.getAuthString(),
                new DeleteAuthorizationsBody(Collections.singletonList("c1")), cb));
        assertEquals(0, deleted.getErrorId());
        AuthorizationResponse left = call(cb -> ApiClient.getApi().getAuthorizationList(ApiClient.getAuthString(), cb));
        // Only c2 is left, so the server read c1 from the body.
        assertEquals(1, left.getClients().size());
        assertEquals("c2", left.getClients().get(0).getCid());
    }
}
