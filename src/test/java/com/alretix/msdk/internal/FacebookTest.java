/*
 * Robolectric tests of the MSDK extension's Facebook calls, each run through one HostScript
 * against a Facebook data file named by a set line. login loads the extension, initializes the
 * library and opens a Facebook session with the given read permissions, then waits. index finds
 * where a matching line first appears in the output, so tests can check the order of proxy
 * activities, permission requests, request lines such as POST /me/feed, and completion events.
 */
package com.alretix.msdk.internal;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alretix.host.HostScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Facebook jobs of the MSDK extension, over the com.facebook stand-in and its data. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Appended directly after a call name, so it carries its own leading space; value 1 is the
     * Facebook value used in MSDKWrapperTest too.
     */
    static final String FB = " {\"value\":1}";
    /**
     * Created in the constructor, and JUnit makes a new instance for each test method, so each
     * test gets its own host.
     */
    final HostScript host;

    public FacebookTest() throws Exception {
        host = new HostScript();
    }

    /** The extension ready over the data file, and the user logged in with the read permissions. */
    void login(String data, String readPermissions) throws Exception {
        // null stands in the publish-permission position of openFacebookSession, and wait 1 lets
        // the login complete.
        host.run("set facebook.data src/test/resources/facebook/" + data,
                "extension com.alretix.msdk.wrapper.air.androidlib.MSDK",
                "call initializeLibrary \"i\" \"app1\"",
                "call openFacebookSession \"o\" \"app1\" " + readPermissions + " null", "wait 1");
    }

    int index(String fragment) {
        // Fails the test when nothing matches, because get(0) is taken on the matching lines.
        return host.output.indexOf(host.lines(fragment).get(0));
    }

    @Test
    public void openFacebookSessionAsksPublishPermissionsFirstAndRefusesASecondOpen() throws Exception {
        // The second openFacebookSession, sent while the first is still in progress, must return
        // MSDKStatus(6).
        host.run("set facebook.data src/test/resources/facebook/facebook.json",
                "extension com.alretix.msdk.wrapper.air.androidlib.MSDK",
                "call initializeLibrary \"i\" \"app1\"",
                "call openFacebookSession \"o\" \"app1\" \"email\" \"publish_actions\"",
                "call openFacebookSession \"o2\" \"app1\" \"email\" \"publish_actions\"",
                "wait 1.5", "call retrieveResult \"o\"",
                "call closeFacebookSession \"x\"", "wait 0.1", "call retrieveResult \"x\"", "call isSNLoggedIn" + FB);
        assertTrue(host.has("return openFacebookSession com.alretix.msdk.MSDKStatus(6)"));
        // The login proxy must appear before the publish permission request, and that request
        // before the open completion event.
        assertTrue(index("activity com.alretix.msdk.internal.FacebookUIProxy {REQUEST_CODE=LOGIN")
                < index("permissions=[publish_actions]"));
        assertTrue(index("permissions=[publish_actions]") < index("event openSessionComplete o"));
        // The open and the close each store status 0 with a null result, giving two such lines.
        assertEquals(2, host.lines("return retrieveResult {\"status\":0,\"result\":null}").size());
        assertTrue(host.has("return isSNLoggedIn false"));
    }

    @Test
    public void sessionAnswersBeforeLoginAfterLoginAndAfterClose() throws Exception {
        // The same four session queries run before login, after openSession and after
        // closeSession, so each list below has three entries in that order.
        host.run("set facebook.data src/test/resources/facebook/facebook.json",
                "extension com.alretix.msdk.wrapper.air.androidlib.MSDK",
                "call initializeLibrary \"i\" \"app1\"",
                "call getSessionState" + FB, "call isSNLoggedIn" + FB, "call isSNAuthorized" + FB, "call getSessionToken" + FB,
                "call getCurrentUser \"c0\"" + FB,
                "call openSession \"o\"" + FB, "wait 1", "call retrieveResult \"o\"",
                "call getSessionState" + FB, "call isSNLoggedIn" + FB, "call isSNAuthorized" + FB, "call getSessionToken" + FB,
                "call getCurrentUser \"c\"" + FB, "wait 0.1", "call retrieveResult \"c\"",
                "call closeSession \"x\"" + FB, "wait 0.1", "call retrieveResult \"x\"",
                "call getSessionState" + FB, "call isSNLoggedIn" + FB, "call isSNAuthorized" + FB, "call getSessionToken" + FB);
        assertEquals("[return getSessionState com.alretix.msdk.MSDKSessionState(5), "
                + "return getSessionState com.alretix.msdk.MSDKSessionState(10), "
                + "return getSessionState com.alretix.msdk.MSDKSessionState(6)]", host.lines("return getSessionState").toString());
        assertEquals("[return isSNLoggedIn false, return isSNLoggedIn true, return isSNLoggedIn false]", host.lines("return isSNLoggedIn").toString());
        // Authorized stays true after the close while logged-in turns false, so these two lists
        // differ only in their third entry.
        assertEquals("[return isSNAuthorized false, return isSNAuthorized true, return isSNAuthorized true]", host.lines("return isSNAuthorized").toString());
        // A token is present only while the session is open.
        assertEquals("[return getSessionToken null, return getSessionToken \"tok-100\", return getSessionToken null]", host.lines("return getSessionToken").toString());
        // getCurrentUser before login must be refused with MSDKStatus(5); only the call after
        // login yields the user with facebookID 100.
        assertTrue(host.has("return getCurrentUser com.alretix.msdk.MSDKStatus(5)"));
        assertTrue(host.has("\"name\":\"Ann Lee\",\"facebookID\":\"100\""));
        assertEquals(2, host.lines("return retrieveResult {\"status\":0,\"result\":null}").size());
    }

    @Test
    public void refusedLoginAndRefusedPublishPermission() throws Exception {
        // The refused login and the refused publish permission must together produce statuses 2
        // and 11, and no feed post may appear.
        login("refusing.json", "\"email,user_likes\"");
        host.run("call retrieveResult \"o\"", "call isSNLoggedIn" + FB);
        // login sends the set and extension lines again on the same host, this time asking only
        // for email.
        login("refusing.json", "\"email\"");
        host.run("call publishActivity \"p\"" + FB + " {\"message\":\"hi\"}", "wait 1", "call retrieveResult \"p\"");
        assertTrue(host.has("return retrieveResult {\"status\":2,\"result\":null}"));
        assertTrue(host.has("return isSNLoggedIn false"));
        assertTrue(host.has("return retrieveResult {\"status\":11,\"result\":null}"));
        assertFalse(host.has("POST /me/feed"));
    }

    @Test
    public void friendsUsersAndPicture() throws Exception {
        login("facebook.json", "null");
        // Four reads are issued together and fetched after a single wait, in the order friends,
        // friends by network, users by id, thumbnail.
        host.run("call getFacebookFriends \"f\"", "call getFriends \"p\"" + FB + " {\"value\":2}",
                "call getUsersByIDs \"u\"" + FB + " {\"data\":[\"300\",\"200\"]}",
                "call getUserPhotoThumbnail \"t\"" + FB + " {\"value\":0} {\"facebookID\":\"200\"}", "wait 0.5",
                "call retrieveResult \"f\"", "call retrieveResult \"p\"", "call retrieveResult \"u\"", "call retrieveResult \"t\"");
        // bob and cy are the expected tails of two user entries, one with hasPlayed true and one
        // with false.
        String bob = "\"name\":\"Bob Ray\",\"facebookID\":\"200\",\"googlePlayID\":\"\",\"hasPlayed\":true}";
        String cy = "\"name\":\"Cy Fox\",\"facebookID\":\"300\",\"googlePlayID\":\"\",\"hasPlayed\":false}";
        String results = host.lines("return retrieveResult").toString();
        // The results must list bob then cy, then bob alone, then cy then bob in the requested id
        // order, and end with the thumbnail's image string. The quadruple backslashes match the
        // literal \n escapes printed inside it.
        assertTrue(results, results.matches(".*" + bob + ",.*" + cy + "]}}, .*" + bob + "]}}, .*" + cy + ",.*" + bob + "]}}, .*"
                + "\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mM4IScHAAK2AQUKW6YG\\\\nAAAAAElFTkSuQmCC\\\\n\"}]"));
    }

    @Test
    public void requestsSentReadAnsweredAndOpenedFromALink() throws Exception {
        login("facebook.json", "null");
        // The first send names a message and two recipients, and the second gives only a request
        // type.
        host.run("call sendRequest \"s\"" + FB + " {\"requestType\":0,\"message\":\"Hi\",\"recipients\":{\"data\":[\"200\",\"300\"]}}",
                "call sendRequest \"s2\"" + FB + " {\"requestType\":0}", "wait 0.1", "call retrieveResult \"s\"",
                "call getRequests \"r\" 0 1", "call getRequestsByType \"t\" {\"value\":0} 0 5",
                "call getRequestsByType \"t9\" {\"value\":9} 0 5", "call getRequestsByType \"t0\" {} 0 5", "wait 0.1",
                "call retrieveResult \"r\"", "call retrieveResult \"t\"",
                "call replyRequests \"a\" {\"data\":[{\"requestType\":1,\"message\":\"A gift\",\"requestTypeSpecificID\":\"g\",\"requestID\":\"111_100\"}]}",
                "call replyRequests \"a9\" {\"data\":[{\"requestType\":9,\"message\":\"A gift\",\"requestID\":\"222_100\"}]}",
                "call getRequests \"r2\" 0 5", "wait 0.1", "call retrieveResult \"a\"", "call retrieveResult \"r2\"");
        // The completed send is stored with a null outer status and an inner status of 0, listing
        // the new request id and both recipients.
        assertTrue(host.has("return retrieveResult {\"status\":null,\"result\":{\"socialNetwork\":1,\"status\":0,\"data\":{\"requestID\":\"223\",\"recipients\":[\"200\",\"300\"]}}}"));
        // A send must return aggregate status 4, with 4 for network 1 as well.
        assertTrue(host.has("return sendRequest com.alretix.msdk.MSDKAggregateStatus {\"status\":4,\"statuses\":{\"1\":4}}"));
        // an enum argument with no value, a request type that matches no constant: refused
        assertEquals(2, host.lines("return getRequestsByType com.alretix.msdk.MSDKStatus(4)").size());
        assertTrue(host.has("return replyRequests com.alretix.msdk.MSDKStatus(4)"));
        // request 150 has no message: it is left out, and so is its type 2
        String results = host.lines("return retrieveResult").toString();
        // In order, the results are the r page, the type-0 page from t, the reply's status 0, then
        // r2. After the reply to 111_100, r2 must list only 222_100 with request types [0].
        assertTrue(results, results.matches(".*\\{\"1\":\\{\"data\":\\[\\{\"requestType\":1,[^]]*\"requestID\":\"111_100\"[^]]*]},\"requestTypes\":\\{\"data\":\\[1]}}}, "
                + ".*\\{\"0\":\\{\"data\":\\[\\{[^]]*\"requestID\":\"222_100\"[^]]*]},\"requestTypes\":\\{\"data\":\\[0]}}}, "
                + "return retrieveResult \\{\"status\":0,\"result\":null}, .*\\{\"0\":\\{\"data\":\\[\\{[^]]*\"requestID\":\"222_100\"[^]]*]},\"requestTypes\":\\{\"data\":\\[0]}}}]"));
        // Clearing the output leaves the checks below seeing only what opening the link produced.
        host.output.clear();
        Application app = RuntimeEnvironment.getApplication();
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the application
        // context rather than from an activity.
        app.startActivity(new Intent(app, FacebookUIProxy.class).setData(Uri.parse("fb1://?request_ids=222,111"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.run("wait 0.1");
        // Opening the link must fetch request 222, delete 222_100 and then close the proxy.
        assertTrue(host.has("GET /222 "));
        assertTrue(host.has("D/MSDK: checkAndHandleIncomingRequest - successfuly deleted"));
        assertTrue(host.has("DELETE /222_100 Bundle[{}] -> {\"success\":true}"));
        assertTrue(host.has("closed com.alretix.msdk.internal.FacebookUIProxy"));
    }

    @Test
    public void publishActivityAsksPermissionThenPostsAndScoreIsKept() throws Exception {
        // Login asks only for email, so publishActivity must request publish permission before the
        // feed POST appears.
        login("facebook.json", "\"email\"");
        host.run("call publishActivity \"p\"" + FB + " {\"message\":\"hi\"}", "wait 1", "call retrieveResult \"p\"",
                "call setLeaderboardScore \"s\"" + FB + " 42", "wait 0.1", "call retrieveResult \"s\"");
        assertTrue(index("REQUEST_CODE=REQUEST_PUBLISH_PERMISSION") < index("POST /me/feed Bundle[{message=hi}] -> {\"id\":\"100_1\"}"));
        // The score 42 passed to setLeaderboardScore must be posted to /me/scores.
        assertTrue(host.has("POST /me/scores Bundle[{score=42}] -> {\"success\":true}"));
        // The publish and the score each store status 0 with a null result.
        assertEquals(2, host.lines("return retrieveResult {\"status\":0,\"result\":null}").size());
    }
}
