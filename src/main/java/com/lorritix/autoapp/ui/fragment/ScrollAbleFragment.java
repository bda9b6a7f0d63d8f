/*
 * Abstract base that joins CCPFragment with ScrollableHelper's ScrollableContainer interface and
 * adds nothing of its own.
 */
package com.lorritix.autoapp.ui.fragment;

import com.lorritix.autoapp.ui.common.ScrollableHelper;

public abstract class ScrollAbleFragment extends CCPFragment implements ScrollableHelper.ScrollableContainer {

}
