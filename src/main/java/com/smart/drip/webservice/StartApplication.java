/*
 * Holds the settings shared by the drip web service client: two server URLs and a large set of
 * public string fields whose values are mostly identical to their own names, as well as a few
 * display labels and integer counts. The two URLs are built from the "drip.server" system
 * property, with a fixed fallback host when the property is absent. The string fields work as key
 * names, so callers read them from an instance instead of repeating literals. Every field is
 * public and non-final, so any holder can reassign it. Only reportUrl is static and therefore
 * shared by all instances.
 */
package com.smart.drip.webservice;

public class StartApplication {
    /**
     * Evaluated once, when the class is initialised, so the property must be set before the first
     * use of StartApplication; setting it later leaves this URL unchanged. The property's value is
     * appended to "/report/" exactly as given, so a value that already ends in a slash yields a
     * double slash. The fallback uses a different port from baseUrl's.
     */
    public static String reportUrl = System.getProperty("drip.server") != null ? System.getProperty("drip.server") + "/report/" : "http://203.0.113.10:8086/report/";
    /**
     * Unlike reportUrl, this is an instance field, so the property is read again on every
     * construction and each object can see a different server. For example, -Ddrip.server=S gives
     * S + "/api/v1/", and an absent property gives the fixed default.
     */
    public String baseUrl = System.getProperty("drip.server") != null ? System.getProperty("drip.server") + "/api/v1/" : "http://203.0.113.10:8080/api/v1/";
    /**
     * A fixed value that does not depend on the drip.server property, unlike the URLs above.
     */
    public String ACTIVATE="SM#8185";


    /**
     * From here on, each field declared in a comma-separated group has a value equal to its own
     * name. A caller that needs the literal can therefore use the field or the same text
     * interchangeably. Editing a value changes the key that every reader of this instance sees.
     */
    public String message="message",
                  code="code",
                  data="data",
    Name="Name",
    mobileNumber="mobileNumber",
    mobileCountryCode="mobileCountryCode",
    mobCountryCode="mobCountryCode",
    regDetails="regDetails",
    userId="userId",
    userName="userName",
    controllerName="controllerName",
    userType="userType",
    language="language",
    addressOne="addressOne",
    addressTwo="addressTwo",
    country="country",
    state="state",
    city="city",
    town="town",
    village="village",
    postalCode="postalCode",
    email="email",
    password="password",
    deviceToken="deviceToken",
    macAddress="macAddress",
    altPhoneNum="altPhoneNum",
    productId="productId",
    dealerId="dealerId",
    simNumber="simNumber",
    countryCode="countryCode",
    deviceName="deviceName",
    userDeviceId="userDeviceId",
    oldProductId="oldProductId",
    newProductId="newProductId",
    totalPower="totalPower",
    totalFlow="totalFlow",
    totalMotor="totalMotor",
    deviceId="deviceId",
    sellingUnits="sellingUnits",
    categoryId="categoryId",
    categoryName="categoryName",
    modelId="modelId",
    dateManufacture="dateManufacture",
    warrentyMonths="warrentyMonths",
    programId="programId",
    programName="programName",
    serialNoList="serialNoList",
    latitude="latitude",
    longitude="longitude",
    sentSms="sentSms",
    sensorSms="sensorSms",
    valveSms="valveSms",
    status="status",
    subUserList="subUserList",
    subUserCode="subUserCode",
    controllerList="controllerList",
    subUserId="subUserId",
    sharedUserId="sharedUserId",
    subuserId="subuserId",
    shareUserDetails="shareUserDetails",
    shareFlag="shareFlag",
    groupId="groupId",
    userGroupId="userGroupId",
    groupName="groupName",
    shareUserId="shareUserId",
    dndStatus="dndStatus",
    smsCount="smsCount",
    lastSms="lastSms",
    wapIp="wapIp",
    wapPort="wapPort",
    wpsIp="wpsIp",
    wpsPort="wpsPort",
    modelName="modelName",
    manualStatus="manualStatus",
    dealerName="dealerName",
    productDesc="productDesc",
    dateOfManufacture="dateOfManufacture",
    operationMode="operationMode",
    controllerDetails="controllerDetails",
    groupDetails="groupDetails",
    zoneNumber="zoneNumber",
    nodeList="nodeList",
    msgCodeList="msgCodeList",
    notification="notification";

    /**
     * The string values are literals, so all instances refer to the same interned strings until a
     * field is reassigned. Reassigning a field affects only that one object.
     */
    public String zoneList="zoneList",
    serialNo="serialNo",
    nodeValue="nodeValue",
    QRCode="QRCode",
    nodeName="nodeName",
    nodeId="nodeId",
    orderNumber="orderNumber",
    valves="valves",
    moistureSensor="moistureSensor",
    levelSensor="levelSensor",
    mappedNodes="mappedNodes";

    /**
     * This is a human-readable label rather than a key: its value, "Mapped Nodes", differs from
     * its name. The key form is mappedNodes, declared just above.
     */
    public String viewMappedNodes="Mapped Nodes";

    public String unMappedNodes="unMappedNodes",
    nodeStatus="nodeStatus",
    nodeApply="nodeApply",
    nodeCategory="nodeCategory";

    /**
     * These capitalised fields hold readable labels with spaces, such as "Moisture sensors". The
     * lower-case fields valves, moistureSensor and levelSensor are the matching key strings.
     */
    public String Valves="Valves",
                  MoistureSensors="Moisture sensors",
                  LevelSensors="Level sensors";

    public String zoneName="zoneName",
                  zoneId="zoneId";

    /**
     * These plain int counts are not derived from anything else in the class. Several names share
     * a value (for example, LIGHTS, FAN, HUMIDITY and TEMPERATURE are all 2), so a caller cannot
     * tell them apart by value alone.
     */
    public int LIGHTS=2,
               FAN=2,
               FOGGER=4,
               FERTILIZERS=4,
               HUMIDITY=2,
               TEMPERATURE=2,
               FLOWMETER=4,
               ENERGYMETER=4;
    public String controllerId="controllerId",
                  count="count",
                  programNameList="programNameList",
                  referenceId="referenceId",
                  menuItem="menuItem",
                  subMenuCount="subMenuCount",
                  editType="editType",
                  programFlag="programFlag";
    public String programNo="programNo",
                  motorStatus="motorStatus",
                  zoneNo="zoneNo",
                  ZoneRunTime="ZoneRunTime",
                  zoneRemainingTime="zoneRemainingTime",
                  userProgramName="userProgramName",
                  menuSettingId="menuSettingId",
                  templateName="templateName",
                  templateJson="templateJson",
                  smsFormat="smsFormat",
                  templateType="templateType",
                  phaseFlag="phaseFlag";

    /**
     * The fields id, type and Time are short, generic key names. Because Time and time, declared
     * further down, differ only in case, lookups that depend on case will treat them as distinct
     * keys.
     */
    public String hiddenFlag="hiddenFlag",
                  type="type",
                  toggleStatus="toggleStatus",
                  smsLimit="smsLimit",
                  sendData="sendData",
                  onTime="onTime",
                  offTime="offTime",
                  Time="Time",
                  id="id";

    public String receivedData="receivedData",
                  isActive="isActive",
                  isMethod="isMethod",
                  fromValue="fromValue",
                  startValue="startValue",
                  toValue="toValue",
                  pendingSettingList="pendingSettingList",
                  menuId="menuId",
                  hiddenMenuList="hiddenMenuList",
                  faultSmsId="faultSmsId",
                  setFlow="setFlow",
                  remFlow="remFlow";

    /**
     * This message and the one below are paired with codeSuccess and codeFailure, which gives
     * callers a ready-made message and code for each of the two outcomes.
     */
    public String messageSuccess="Settings List Successfully";
    public String messageFailure="Settings Not Found";

    /**
     * These use the same numbers as HTTP's OK (200) and Bad Request (400) statuses. They are
     * mutable ints, so one instance can end up reporting different values from another.
     */
    public int codeSuccess=200;
    public int codeFailure=400;

    public String wlcData="wlcData",
                  toggleType="toggleType",
                  regNumber="regNumber";

    /**
     * Like viewMappedNodes, these three hold display text with spaces rather than key names.
     */
    public String wirelessWaterlevelScan="Wireless Waterlevel Scan";
    public String sumpLevelScan="Sump Level Scan";
    public String tankLevelScan="Tank Level Scan";

    /**
     * Two spellings map to one value here: f1 and F1 both hold "F1", and the same is true for
     * f2/F2, f3/F3 and f4/F4. Either field yields the same string, but reassigning one does not
     * change the other.
     */
    public String placeHolderString="placeHolderString",
                  lastZoneValue="lastZoneValue",
                  changeFromValue="changeFromValue",
                  startFromValue="startFromValue",
                  dayValue="dayValue",
                  delaySettings="delaySettings",
                  delayType="delayType",
                  minutes="minutes",
                  seconds="seconds",
                  f1Status="f1Status",
                  f2Status="f2Status",
                  f3Status="f3Status",
                  f4Status="f4Status",
                  scanData="scanData",
                  programs="programs",
                  f1="F1",
                  f2="F2",
                  f3="F3",
                  f4="F4",
                  progId="progId",
                  progName="progName",
                  progValue="progValue",
                  program="program",
                  dayCount="dayCount",
                  hour="hour",
                  p1Status="p1Status",
                  p2Status="p2Status",
                  p3Status="p3Status",
                  p4Status="p4Status",
                  p5Status="p5Status",
                  p6Status="p6Status",
                  powerResetData="powerResetData",
                  calibrationValue="calibrationValue",
                  timerValue="timerValue",
                  flowValue="flowValue",
                  moistureValue="moistureValue",
                  fertValue="fertValue",
                  F1="F1",
                  F2="F2",
                  F3="F3",
                  F4="F4",
                  zoneSet="zoneSet",
                  Liters="Liters",
                  highLevelValue="highLevelValue",
                  lowLevelValue="lowLevelValue",
                  onOffData="onOffData",
                  voltsValue="voltsValue",
                  delayTime="delayTime",
                  phase3Value="phase3Value",
                  phase2Value="phase2Value",
                  phoneNumber="phoneNumber",
                  progNumber="progNumber",
                  PROG="PROG",
                  WPCIS001="WPCIS001",
                  WPCIS002="WPCIS002",
                  WPCIS003="WPCIS003",
                  WPCIS004="WPCIS004",
                  WPCIS005="WPCIS005",
                  WPCIS006="WPCIS006",
                  WPCIS007="WPCIS007",
                  WPCIS008="WPCIS008",
                  cal="cal",
                  value="value",
                  calType="calType",
                  rStatus="rStatus",
                  yStatus="yStatus",
                  bStatus="bStatus",
                  voltageValue="voltageValue",
                  phaseValue="phaseValue",
                  phase="phase",
                  voltageDifferenceValue="voltageDifferenceValue",
                  voltagePlaceHolder="voltagePlaceHolder",
                  differencePlaceHolder="differencePlaceHolder",
                  numberValue="numberValue";

    /**
     * Each of these identifier fields holds its own name as its value. They are declared out of
     * numeric order, so searching by order will not find a given one.
     */
    public String IDSET0016="IDSET0016";
    public String IDSET0017="IDSET0017";
    public String IDSET022="IDSET022";
    public String IDSET023="IDSET023";
    public String IDSET025="IDSET025";
    public String IDSET024="IDSET024";
    public String IDSET021="IDSET021";
    public String IDSET020="IDSET020";
    public String IDSET019="IDSET019";
    public String IDSET018="IDSET018";
    public String IDSET026="IDSET026";
    public String IDSET029="IDSET029";
    /**
     * Three distinct program fields are spread across this class: pgmId, progId and programId.
     * Each holds a different key string.
     */
    public String pgmId="pgmId",
                  name="name",
                  Programs="Programs";

    public String zone="zone",
                  duration="duration",
                  litres="litres";

    public String minValue="minValue";
    public String maxValue="maxValue";

    public String CycleTimer="CycleTimer";

    public String foggerCyclicRestartStatus="foggerCyclicRestartStatus",
                  timeValue="timeValue";

    /**
     * These short fields hold single tokens equal to their names. Nothing in this class gives them
     * any further meaning.
     */
    public String H="H",
                  T="T",
                  LD="LD",
                  EXT="EXT";

    /**
     * Capitalised "From" and "To" are separate keys from fromValue and toValue, declared earlier.
     */
    public String From="From",
                  To="To";

    public String timerType="timerType",
                  time="time",
                  hours="hours",
                  mins="mins";

    /**
     * Here the field name and value diverge: cutomerNumber holds "customerNumber". Code that
     * searches by the value text will not match the field's name.
     */
    public String customerName="customerName",
                  cutomerNumber="customerNumber",
                  serviceDesc="serviceDesc",
                  serviceDealerId="serviceDealerId",
                  serviceDealerName="serviceDealerName",
                  serviceDealerMobileNumber="serviceDealerMobileNumber",
                  serviceRequest="serviceRequest",
                  serviceReqId="serviceReqId",
                  remark="remark",
                  serviceStatus="serviceStatus",
                  serviceRequestId="serviceRequestId",
                  date="date",
                  inProgDate="inProgDate",
                  inProgTime="inProgTime",
                  closedDate="closedDate",
                  closedTime="closedTime",
                  inProgUser="inProgUser",
                  closedUser="closedUser",
                  inProgRemark="inProgRemark",
                  closedRemark="closedRemark";

    /**
     * Several names here (wapIP, wapPORT, wpsIP, wpsPORT) differ only in case from wapIp, wapPort,
     * wpsIp and wpsPort, declared near the top. Each holds its own spelling, so case-sensitive
     * matching treats them as different keys.
     */
    public String wifiConfiguration="wifiConfiguration",
                  wapSSID="wapSSID",
                  wapPASS="wapPASS",
                  wapIP="wapIP",
                  wapPORT="wapPORT",
                  tcpIP="tcpIP",
                  tcpPORT="tcpPORT",
                  wpsSSID="wpsSSID",
                  wpsPASS="wpsPASS",
                  wpsIP="wpsIP",
                  wpsPORT="wpsPORT"
                  ;


    public String apnName="apnName";

    /**
     * The chat keys, such as senderId and receiverId, are grouped together. Their values keep the
     * same camel-case form as their names.
     */
    public String customerId="customerId",
                  unReadStatus="unReadStatus",
                  chatDate="chatDate",
                  chatList="chatList",
                  senderId="senderId",
                  senderName="senderName",
                  receiverName="receiverName",
                  receiverId="receiverId",
                  chatFlag="chatFlag";

    /**
     * Both controllerMessage and controllerMsg exist and carry different strings, so the two must
     * not be swapped for one another.
     */
    public String gprsMode="gprsMode",
                  mobCctv="mobCctv",
                  webCctv="webCctv",
                  cctvStatusFlag="cctvStatusFlag",
                  deviceType="deviceType",
                  appSmsMode="appSmsMode",
                  messageStatus="messageStatus",
                  messageCode="messageCode",
                  controllerMessage="controllerMessage",
                  controllerMsg="controllerMsg",
                  smsCode="smsCode",
                  smsStatus="smsStatus",
                  readStatus="readStatus",
                  messageType="messageType",
                  messageDescription="messageDescription",
                  ctrlLatestMsg="ctrlLatestMsg",
                  ctrlDate="ctrlDate",
                  ctrlTime="ctrlTime",
                  ctrlStatusFlag="ctrlStatusFlag";

    /**
     * The sms key here is distinct from the related keys smsCount, smsCode and smsStatus declared
     * elsewhere.
     */
    public String eSms="eSms",
                  dndSms="dndSms",
                  sms="sms";

    public String msgId="msgId",
                  msgCode="msgCode",
                  msgDesc="msgDesc";

    /**
     * The last key field follows the same rule as the rest: its value equals its name.
     */
    public String checkFlag="checkFlag";

}
