// Stand-in for kxml2's org.kxml2.io.KXmlSerializer: android-all carries kxml2 only as com.android.org.kxml2,
// so this name hands on to that copy.
package org.kxml2.io;

public class KXmlSerializer extends com.android.org.kxml2.io.KXmlSerializer {
}
