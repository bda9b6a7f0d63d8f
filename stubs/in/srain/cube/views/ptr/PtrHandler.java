package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Stand-in for ultra-ptr's PtrHandler (the served 1.0.11 lacks PtrFrameLayout.Mode): decides
 * whether a pull may start and is told when a refresh begins.
 */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
