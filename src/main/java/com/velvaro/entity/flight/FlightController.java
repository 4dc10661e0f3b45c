/*
 * Each call to tick moves a drone one step through a fixed round trip. It climbs over its landing
 * spot to cruise height, flies over the target and drops to a hover point above it for pickup. It
 * then flies the same pattern to its terminal, delivers, and parks on the ground at the landing
 * spot. Each leg uses move, which keeps the drone's speed on the drone, steps toward one waypoint,
 * and advances the phase on arrival. The remaining-distance methods rebuild the waypoints still
 * ahead from phase ordinals, so they rely on FlightPhase being declared in flight order.
 */
package com.velvaro.entity.flight;

import com.velvaro.entity.DeliveryDroneEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * State machine that moves a hovering drone between waypoints.
 */
public final class FlightController {
    public static final double MAX_SPEED = 0.8;
    /**
     * Speed added per tick in blocks, so going from rest to 0.8 takes 40 ticks.
     */
    private static final double ACCEL = 0.02;
    /**
     * Arrival radius: once within 0.4 blocks of a waypoint, the drone snaps onto it and the leg
     * ends.
     */
    private static final double ARRIVE = 0.4;
    /**
     * Height above a terminal's block position where the drone hovers to pick up or deliver.
     */
    private static final double TERMINAL_TOP = 2.0;
    /**
     * Extra height for the park legs, so parking flies at terminal Y + 2.0 + 5.0 = terminal Y + 7.
     */
    private static final double PARK_CLEARANCE = 5.0;
    /**
     * Base pickup wait in ticks, to which the drone's load ticks are added.
     */
    private static final int PICKUP_TICKS = 40;

    private FlightController() {
    }

    /**
     * Advances at most one phase per call, and IDLE does nothing. While the phase stays COMPLETE,
     * onComplete runs on every call.
     */
    public static void tick(DeliveryDroneEntity drone) {
        switch (drone.getPhase()) {
            // The climb targets the point above the landing position, not above the current
            // position, so any horizontal offset is flown as part of the climb.
            case TAKEOFF -> move(drone, over(drone.getLandingPos(), drone.getCruiseY()), FlightPhase.CRUISE);
            case CRUISE -> move(drone, over(drone.getTargetPos(), drone.getCruiseY()), FlightPhase.DESCENT);
            case DESCENT -> move(drone, terminalTop(drone.getTargetPos()), FlightPhase.PICKUP);
            case PICKUP -> pickup(drone);
            case RETURN_TAKEOFF -> move(drone, over(drone.getTargetPos(), drone.getCruiseY()), FlightPhase.RETURN_CRUISE);
            case RETURN_CRUISE -> move(drone, over(drone.getTerminalPos(), drone.getCruiseY()), FlightPhase.RETURN_DESCENT);
            case RETURN_DESCENT -> move(drone, terminalTop(drone.getTerminalPos()), FlightPhase.DELIVER);
            case DELIVER -> {
                // DELIVER lasts one call, so onDeliver runs once before parking starts.
                drone.onDeliver();
                drone.setPhase(FlightPhase.PARK_TAKEOFF);
            }
            case PARK_TAKEOFF -> move(drone, over(drone.getTerminalPos(), parkHeight(drone)), FlightPhase.PARK_CRUISE);
            case PARK_CRUISE -> move(drone, over(drone.getLandingPos(), parkHeight(drone)), FlightPhase.PARK_DESCENT);
            case PARK_DESCENT -> move(drone, ground(drone.getLandingPos()), FlightPhase.COMPLETE);
            case COMPLETE -> drone.onComplete();
            default -> { }
        }
    }

    /**
     * Arrival resets speed to 0, so every leg accelerates again from rest.
     */
    private static void move(DeliveryDroneEntity drone, Vec3 target, FlightPhase next) {
        Vec3 pos = drone.position();
        Vec3 to = target.subtract(pos);
        double dist = to.length();
        if (dist < ARRIVE) {
            drone.moveDrone(target.x, target.y, target.z);
            drone.setSpeed(0.0);
            drone.setPhase(next);
            return;
        }

        // Example: dist 2.0, previous speed 0.5, move speed 0.8 gives min(0.52, 0.8) = 0.52, then
        // min(0.52, max(0.12, 0.5)) = 0.5.
        double speed = Math.min(drone.getSpeed() + ACCEL, drone.getMoveSpeed());
        // The dist/4 cap slows the approach, and the 0.12 floor keeps the drone moving near the
        // end. Because dist is at least 0.4 here, the step is always shorter than dist and never
        // overshoots.
        speed = Math.min(speed, Math.max(0.12, dist * 0.25));
        drone.setSpeed(speed);

        // Scaling by speed/dist gives a step of length speed, and dist is non-zero because it is
        // at least ARRIVE.
        Vec3 step = to.scale(speed / dist);
        drone.moveDrone(pos.x + step.x, pos.y + step.y, pos.z + step.z);
        // Heading changes only when there is a horizontal component, so purely vertical legs keep
        // the last yaw.
        if (Math.abs(to.x) > 0.05 || Math.abs(to.z) > 0.05) {
            drone.setForwardYaw(to.x, to.z);
        }
    }

    /**
     * The timer counts calls spent in PICKUP. With 20 load ticks, onPickup fires on the first
     * call, the timer climbs from 0 to 60, and the 61st call leaves for RETURN_TAKEOFF.
     */
    private static void pickup(DeliveryDroneEntity drone) {
        if (drone.getPickupTimer() == 0) {
            drone.onPickup();
        }
        if (drone.getPickupTimer() >= PICKUP_TICKS + drone.getLoadTicks()) {
            drone.resetPickupTimer();
            drone.setPhase(FlightPhase.RETURN_TAKEOFF);
        } else {
            drone.incrementPickupTimer();
        }
    }

    /**
     * True only for TAKEOFF through PICKUP.
     */
    public static boolean isInbound(DeliveryDroneEntity drone) {
        FlightPhase p = drone.getPhase();
        return p != FlightPhase.IDLE && p.ordinal() <= FlightPhase.PICKUP.ordinal();
    }

    /**
     * Counts only the outbound waypoints, so it returns 0 from PICKUP onward.
     */
    public static double remainingDistanceToTarget(DeliveryDroneEntity drone) {
        // Compute waypoints from current phase only up to PICKUP.
        // We replicate the waypoint logic but stop at PICKUP.
        List<Vec3> all = new ArrayList<>();
        FlightPhase p = drone.getPhase();
        double c = drone.getCruiseY();
        if (ordinalBefore(p, FlightPhase.CRUISE)) all.add(over(drone.getLandingPos(), c));
        if (ordinalBefore(p, FlightPhase.DESCENT)) all.add(over(drone.getTargetPos(), c));
        if (ordinalBefore(p, FlightPhase.PICKUP)) all.add(terminalTop(drone.getTargetPos()));

        double total = 0.0;
        Vec3 prev = drone.position();
        for (Vec3 wp : all) {
            total += prev.distanceTo(wp);
            prev = wp;
        }
        return total;
    }

    /**
     * Sums straight-line leg lengths, so it is a path length rather than the true curve flown.
     */
    public static double remainingDistance(DeliveryDroneEntity drone) {
        // Sum the legs from the current position through the remaining waypoints.
        List<Vec3> waypoints = waypointsFrom(drone);
        double total = 0.0;
        Vec3 prev = drone.position();
        for (Vec3 wp : waypoints) {
            total += prev.distanceTo(wp);
            prev = wp;
        }
        return total;
    }

    /**
     * A waypoint stays in the list while the current phase's ordinal is below the phase entered
     * after reaching it. For example, in CRUISE the list starts at the point over the target.
     */
    private static List<Vec3> waypointsFrom(DeliveryDroneEntity drone) {
        List<Vec3> all = new ArrayList<>();
        FlightPhase p = drone.getPhase();
        double c = drone.getCruiseY();

        if (ordinalBefore(p, FlightPhase.CRUISE)) all.add(over(drone.getLandingPos(), c));
        if (ordinalBefore(p, FlightPhase.DESCENT)) all.add(over(drone.getTargetPos(), c));
        if (ordinalBefore(p, FlightPhase.PICKUP)) all.add(terminalTop(drone.getTargetPos()));
        if (ordinalBefore(p, FlightPhase.RETURN_CRUISE)) all.add(over(drone.getTargetPos(), c));
        if (ordinalBefore(p, FlightPhase.RETURN_DESCENT)) all.add(over(drone.getTerminalPos(), c));
        if (ordinalBefore(p, FlightPhase.DELIVER)) all.add(terminalTop(drone.getTerminalPos()));
        if (ordinalBefore(p, FlightPhase.PARK_CRUISE)) all.add(over(drone.getTerminalPos(), parkHeight(drone)));
        if (ordinalBefore(p, FlightPhase.PARK_DESCENT)) all.add(over(drone.getLandingPos(), parkHeight(drone)));
        if (ordinalBefore(p, FlightPhase.COMPLETE)) all.add(ground(drone.getLandingPos()));

        return all;
    }

    private static boolean ordinalBefore(FlightPhase current, FlightPhase target) {
        return current.ordinal() < target.ordinal();
    }

    private static double parkHeight(DeliveryDroneEntity drone) {
        return drone.getTerminalPos().getY() + TERMINAL_TOP + PARK_CLEARANCE;
    }

    /**
     * Centre of the block column at an explicit height.
     */
    private static Vec3 over(BlockPos p, double y) {
        return new Vec3(p.getX() + 0.5, y, p.getZ() + 0.5);
    }

    private static Vec3 terminalTop(BlockPos terminalPos) {
        return new Vec3(terminalPos.getX() + 0.5, terminalPos.getY() + TERMINAL_TOP, terminalPos.getZ() + 0.5);
    }

    /**
     * Uses the block's own Y, so parking ends at the bottom of the landing block space.
     */
    private static Vec3 ground(BlockPos base) {
        return new Vec3(base.getX() + 0.5, base.getY(), base.getZ() + 0.5);
    }
}
