/*
 * Carries no data; a receiver can tell it apart only by its class.
 */
package com.prirerex.xiaoyi.event

class PrescriptionDetail
