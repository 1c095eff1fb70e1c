/*
 * Empty package-private class that declares no fields, constructors or methods.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

class CollabSyncStub {

}
