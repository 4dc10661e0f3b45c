package com.velvaro.entity.flight;

/**
 * Flight phases of a delivery drone, in the order they are flown.
 */
public enum FlightPhase {
    /**
     * Order is significant: FlightController compares ordinals, so new phases must go in flight
     * order.
     */
    IDLE,
    TAKEOFF,
    CRUISE,
    DESCENT,
    PICKUP,
    RETURN_TAKEOFF,
    RETURN_CRUISE,
    RETURN_DESCENT,
    DELIVER,
    PARK_TAKEOFF,
    PARK_CRUISE,
    PARK_DESCENT,
    COMPLETE
}
