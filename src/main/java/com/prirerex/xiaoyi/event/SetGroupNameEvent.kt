/*
 * Carries the new group name as its one non-null string property.
 */
package com.prirerex.xiaoyi.event

class SetGroupNameEvent(val groupName: String)
