// Stand-in for turbolinks-android, which no registry here serves: written from the app's calls.
package com.basecamp.turbolinks;

/** What the session tells the screen that drives it (see TurbolinksSession). */
public interface TurbolinksAdapter {
    void onPageFinished();

    void onReceivedError(int errorCode);

    void pageInvalidated();

    void requestFailedWithStatusCode(int statusCode);

    void visitCompleted();

    void visitProposedToLocationWithAction(String location, String action);
}
