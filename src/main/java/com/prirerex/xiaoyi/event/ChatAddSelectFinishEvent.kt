/*
 * Carries no data; only its class distinguishes it from other events.
 */
package com.prirerex.xiaoyi.event

class ChatAddSelectFinishEvent
