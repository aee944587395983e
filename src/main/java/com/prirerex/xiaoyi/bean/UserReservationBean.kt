/*
 * Data of userReservation: integer status and room_id, both 0 when absent from the JSON.
 */
package com.prirerex.xiaoyi.bean

class UserReservationBean {
    var status = 0
    var room_id = 0
}
