/*
 * Holds five integer slots on top of PacketBase, with plain getters and setters, and no logic here
 * links the slots or checks their values.
 */
package com.melvivan.utman.hjdevice.packet.v1;

public class PacketState extends PacketBase {

    /**
     * All five slots start at 0 until a setter is called, and any int is accepted.
     */
    private int slotA;
    private int slotB;
    private int slotC;
    private int slotD;
    private int slotE;

    public int getSlotA() {
        return slotA;
    }

    public void setSlotA(int slotA) {
        this.slotA = slotA;
    }

    public int getSlotB() {
        return slotB;
    }

    public void setSlotB(int slotB) {
        this.slotB = slotB;
    }

    public int getSlotC() {
        return slotC;
    }

    public void setSlotC(int slotC) {
        this.slotC = slotC;
    }

    public int getSlotD() {
        return slotD;
    }

    public void setSlotD(int slotD) {
        this.slotD = slotD;
    }

    public int getSlotE() {
        return slotE;
    }

    public void setSlotE(int slotE) {
        this.slotE = slotE;
    }
}
