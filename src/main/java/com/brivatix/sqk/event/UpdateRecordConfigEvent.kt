/*
 * Wraps one RecordConfig in a mutable property for passing as one object.
 */
package com.brivatix.sqk.event

import com.brivatix.sqk.model.RecordConfig

class UpdateRecordConfigEvent(var mRecordConfig: RecordConfig)
