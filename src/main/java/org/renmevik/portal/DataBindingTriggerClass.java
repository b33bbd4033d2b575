/*
 * Empty class whose annotation carries data binding build information.
 */
package org.renmevik.portal;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
