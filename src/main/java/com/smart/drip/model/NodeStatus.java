/*
 * Describes one node as an int id plus six Strings: colour code, node type, serial number, zone
 * number, name and unit. All seven are set together by the only constructor and can be changed one
 * by one afterwards. The class does no checking or conversion.
 */
package com.smart.drip.model;

public class NodeStatus {
    /**
     * The id is the only numeric field. zoneNumber stays a String even when it holds digits.
     */
    private int nodeId;
    private String nodeColorCode;
    private String typeOfNode;
    private String nodeSerialNumber;
    private String zoneNumber;
    private String nodeName;
    private String nodeUnit;

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeColorCode() {
        return nodeColorCode;
    }

    public void setNodeColorCode(String nodeColorCode) {
        this.nodeColorCode = nodeColorCode;
    }

    public String getTypeOfNode() {
        return typeOfNode;
    }

    public void setTypeOfNode(String typeOfNode) {
        this.typeOfNode = typeOfNode;
    }

    public String getNodeSerialNumber() {
        return nodeSerialNumber;
    }

    public void setNodeSerialNumber(String nodeSerialNumber) {
        this.nodeSerialNumber = nodeSerialNumber;
    }

    public String getZoneNumber() {
        return zoneNumber;
    }

    public void setZoneNumber(String zoneNumber) {
        this.zoneNumber = zoneNumber;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeUnit() {
        return nodeUnit;
    }

    public void setNodeUnit(String nodeUnit) {
        this.nodeUnit = nodeUnit;
    }

    /**
     * Six String parameters follow the int, so swapping any two of them still compiles. Keep this
     * order when calling.
     */
    public NodeStatus(int nodeId, String nodeColorCode, String typeOfNode, String nodeSerialNumber, String zoneNumber, String nodeName, String nodeUnit) {
        this.nodeId = nodeId;
        this.nodeColorCode = nodeColorCode;
        this.typeOfNode = typeOfNode;
        this.nodeSerialNumber = nodeSerialNumber;
        this.zoneNumber = zoneNumber;
        this.nodeName = nodeName;
        this.nodeUnit = nodeUnit;
    }
}
