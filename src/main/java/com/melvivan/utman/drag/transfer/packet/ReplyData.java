package com.melvivan.utman.drag.transfer.packet;

/**
 * The controller's reply to a touch-map read: the game id in the slot, its sub type, status and
 * flags.
 */
public class ReplyData {
    private int gameId;
    private int subType;
    private int status;
    private int flags;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public String toString() {
        return "ReplyData{gameId=" + gameId + ", subType=" + subType + ", status=" + status + ", flags=" + flags + '}';
    }
}
