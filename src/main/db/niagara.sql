-- Source of src/main/assets/niagara.sqlite, the prebuilt local database that
-- database/DataBaseHelper copies from assets on first use. Rebuild with: python3 tools/make-db.py
-- Tables and columns are the ones DataBaseHelper's SQL, ContentValues and cursor reads use.
-- Where the code reads SELECT * by position, the column order below is the one it reads.

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- getCountrys reads 0 id, 1 name, 2 three-letter code, 3 two-letter code, 4 dialling code.
CREATE TABLE COUNTRY (
    COUNTRY_ID INTEGER PRIMARY KEY,
    COUNTRY_NAME TEXT NOT NULL,
    COUNTRY_ISO3 TEXT NOT NULL,
    COUNTRY_ISO2 TEXT NOT NULL,
    MOBILE_COUNTRY_CODE TEXT NOT NULL
);

-- getStates reads 0 id, 2 name, 3 code.
CREATE TABLE STATE (
    STATE_ID INTEGER PRIMARY KEY,
    COUNTRY_ID INTEGER NOT NULL,
    STATE_NAME TEXT NOT NULL,
    STATE_CODE TEXT NOT NULL
);

CREATE TABLE USER_REGISTRATION (
    USER_ID INTEGER DEFAULT 0,
    USER_NAME TEXT DEFAULT '',
    MOBILE_COUNTRY_CODE TEXT DEFAULT '',
    MOBILE_NUMBER TEXT DEFAULT '',
    USER_LANGUAGE TEXT DEFAULT '',
    PASSWORD TEXT DEFAULT '',
    USER_TYPE TEXT DEFAULT '',
    USER_ADDRESS1 TEXT DEFAULT '',
    USER_ADDRESS2 TEXT DEFAULT '',
    USER_VILLAGE TEXT DEFAULT '',
    USER_TOWN TEXT DEFAULT '',
    USER_CITY TEXT DEFAULT '',
    USER_STATE TEXT DEFAULT '',
    USER_COUNTRY TEXT DEFAULT '',
    USER_PINCODE TEXT DEFAULT '',
    USER_EMAIL TEXT DEFAULT '',
    USER_DEVICE_ADDRESS TEXT DEFAULT '',
    USER_DEVICE_TOKEN TEXT DEFAULT '',
    ACTIVE INTEGER DEFAULT 0,
    CREATE_USER TEXT DEFAULT '',
    MODIFY_USER TEXT DEFAULT '',
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

CREATE TABLE USER_PHONENUMBER (
    USER_PHNUM_ID INTEGER PRIMARY KEY AUTOINCREMENT,
    USER_ID INTEGER DEFAULT 0,
    USER_PHONENUM TEXT DEFAULT '',
    ACTIVE INTEGER DEFAULT 0,
    CREATE_USER TEXT DEFAULT '',
    MODIFY_USER TEXT DEFAULT '',
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

CREATE TABLE USER_LOGIN_STATUS (
    USER_ID INTEGER DEFAULT 0
);

CREATE TABLE GROUPS (
    GROUP_ID INTEGER DEFAULT 0,
    USER_ID INTEGER DEFAULT 0,
    GROUP_NAME TEXT DEFAULT '',
    ACTIVE INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

-- isControllerAvailable reads column 0 as the controller id.
CREATE TABLE CONTROLLER (
    CONTROLLER_ID INTEGER DEFAULT 0,
    USER_ID INTEGER DEFAULT 0,
    GROUP_ID INTEGER DEFAULT 0,
    DEALER_ID INTEGER DEFAULT 0,
    OWN INTEGER DEFAULT 0,
    CONTROLLER_NAME TEXT DEFAULT '',
    GROUP_NAME TEXT DEFAULT '',
    COUNTRY_CODE TEXT DEFAULT '',
    SIM_NUMBER TEXT DEFAULT '',
    SHARE_USER_ID INTEGER DEFAULT 0,
    SHARE_USER_NAME TEXT DEFAULT '',
    CUSTOMER_ID INTEGER DEFAULT 0,
    CUSTOMER_NAME TEXT DEFAULT '',
    CUSTOMER_MOBILE_NO TEXT DEFAULT '',
    OPERATION_MODE INTEGER DEFAULT 0,
    GPRS_MODE INTEGER DEFAULT 0,
    APP_SMS_MODE INTEGER DEFAULT 0,
    DND_ON_OFF INTEGER DEFAULT 0,
    CCTV TEXT DEFAULT '',
    CCTV_FLAG TEXT DEFAULT '',
    QRCODE TEXT DEFAULT '',
    PRODUCT_ID TEXT DEFAULT '',
    MODEL_NUMBER TEXT DEFAULT '',
    DATE_OF_MANUFACTURE TEXT DEFAULT '',
    DEALER_NAME TEXT DEFAULT '',
    DEALER_MOLBIE_NO TEXT DEFAULT '',
    MOTOR_ON_OFF INTEGER DEFAULT 0,
    SMS_COUNT TEXT DEFAULT '',
    LAST_SMS TEXT DEFAULT '',
    WAP_IP TEXT DEFAULT '',
    WAP_PORT TEXT DEFAULT '',
    WPS_IP TEXT DEFAULT '',
    WPS_PORT TEXT DEFAULT '',
    CONTROLLER_STATE TEXT DEFAULT '',
    MOTOR_STATUS TEXT DEFAULT '',
    PROGRAM_NO TEXT DEFAULT '',
    PROGRAM_NAME TEXT DEFAULT '',
    ZONE_NO TEXT DEFAULT '',
    ZONE_RUN_TIME TEXT DEFAULT '',
    ZONE_REMAIN_TIME TEXT DEFAULT '',
    SET_FLOW TEXT DEFAULT '',
    REMAINING_FLOW TEXT DEFAULT '',
    MSG_DESC TEXT DEFAULT '',
    SYNC INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

CREATE TABLE DEVICE_POWER_ON_OFF (
    POWER_ON_OFF_ID INTEGER PRIMARY KEY AUTOINCREMENT,
    POWER_STATUS INTEGER DEFAULT 0,
    PHASE INTEGER DEFAULT 0,
    SIM_NUMBER TEXT DEFAULT ''
);

CREATE TABLE SMS (
    SMS_ID INTEGER PRIMARY KEY AUTOINCREMENT,
    CONTROLLER_ID INTEGER DEFAULT 0
);

-- isCategoryAvailable reads column 0 as the category id.
CREATE TABLE CATEGORY (
    CATEGORY_ID INTEGER DEFAULT 0,
    USER_ID INTEGER DEFAULT 0,
    CATEGORY_NAME TEXT DEFAULT '',
    ACTIVE INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

CREATE TABLE SELLING_DEVICES (
    SELLING_DEVICE_ID INTEGER PRIMARY KEY AUTOINCREMENT,
    CATEGORY_ID INTEGER DEFAULT 0,
    USER_ID INTEGER DEFAULT 0,
    PRODUCT_ID TEXT DEFAULT '',
    QR_CODE TEXT DEFAULT '',
    MODEL_ID TEXT DEFAULT '',
    MODEL_NAME TEXT DEFAULT '',
    CATEGORY_NAME TEXT DEFAULT '',
    DATE_OF_MANUFACTURE TEXT DEFAULT '',
    ACTIVE INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

-- isNodeAvailable reads column 2 as the node's category id.
CREATE TABLE NODE (
    NODE_ID INTEGER DEFAULT 0,
    USER_ID INTEGER DEFAULT 0,
    CATEGORY_ID INTEGER DEFAULT 0,
    NODE_NAME TEXT DEFAULT '',
    QR_CODE TEXT DEFAULT '',
    QRCODE TEXT DEFAULT '',
    CATEGORY_NAME TEXT DEFAULT '',
    DEALER_ID INTEGER DEFAULT 0,
    DEALER_NAME TEXT DEFAULT '',
    DEALER_MOBILE_NUMBER TEXT DEFAULT '',
    USER_NAME TEXT DEFAULT '',
    MOBILE_NUMBER TEXT DEFAULT '',
    DATE_OF_MANUFACTURE TEXT DEFAULT '',
    MODEL_NAME TEXT DEFAULT '',
    MAPPED_STATUS INTEGER DEFAULT 0,
    ACTIVE INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

CREATE TABLE MAPPED_NODE (
    MAPPED_NODE_ID INTEGER PRIMARY KEY AUTOINCREMENT,
    NODE_ID INTEGER DEFAULT 0,
    CONTROLLER_ID INTEGER DEFAULT 0,
    USER_ID INTEGER DEFAULT 0,
    SERIAL_NUM TEXT DEFAULT '',
    CATEGORY_NAME TEXT DEFAULT '',
    ACTIVE INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

-- Default program names; getSetting joins them to the menu items of the same name.
CREATE TABLE PROGRAMS (
    PROGRAM_ID INTEGER PRIMARY KEY,
    PROGRAM_NAME TEXT NOT NULL
);

CREATE TABLE USER_PROGRAM_NAME (
    USER_ID INTEGER DEFAULT 0,
    CONTROLLER_ID INTEGER DEFAULT 0,
    PROGRAM_ID INTEGER DEFAULT 0,
    PROGRAM_NAME TEXT DEFAULT '',
    ACTIVE INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

CREATE TABLE USER_PROGRAM (
    USER_PROGRAM_ID INTEGER PRIMARY KEY AUTOINCREMENT,
    USER_ID INTEGER DEFAULT 0,
    CONTROLLER_ID INTEGER DEFAULT 0,
    PROGRAM_ID INTEGER DEFAULT 0,
    ZONE_ID INTEGER DEFAULT 0,
    ZONE_NAME TEXT DEFAULT '',
    CATEGORY_ID INTEGER DEFAULT 0,
    NODE_ID INTEGER DEFAULT 0,
    ACTIVE INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

CREATE TABLE COMMON_ID_SETTINGS (
    COMMON_ID_SETTINGS_ID INTEGER PRIMARY KEY AUTOINCREMENT,
    USER_ID INTEGER DEFAULT 0,
    CONTROLLER_ID INTEGER DEFAULT 0,
    NODE_ID INTEGER DEFAULT 0,
    CATEGORY_ID INTEGER DEFAULT 0,
    CATEGORY_GROUP TEXT DEFAULT '',
    SERIAL_NO_LIST TEXT DEFAULT '',
    ORDER_ID INTEGER DEFAULT 0,
    SMS_FORMAT TEXT DEFAULT '',
    ACTIVE INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

-- The settings menu tree and the screen template of each menu entry, read offline by getSetting.
CREATE TABLE GLOBAL_SETTING (
    GLOBAL_SETTING_ID INTEGER PRIMARY KEY,
    REFERENCE_ID INTEGER DEFAULT 0,
    MENU_ITEM TEXT DEFAULT '',
    ACTIVE INTEGER DEFAULT 1
);

CREATE TABLE SCREEN_TEMPLATE (
    SCREEN_TEMPLATE_ID INTEGER PRIMARY KEY AUTOINCREMENT,
    MENU_ID INTEGER DEFAULT 0,
    TEMPLATE_NAME TEXT DEFAULT '',
    TEMPLATE_JSON TEXT DEFAULT '',
    SMS_FORMAT TEXT DEFAULT '',
    TEMPLATE_TYPE INTEGER DEFAULT 0
);

CREATE TABLE USER_SETTING (
    USER_SETTING_ID INTEGER PRIMARY KEY AUTOINCREMENT,
    USER_ID INTEGER DEFAULT 0,
    CONTROLLER_ID INTEGER DEFAULT 0,
    REF_MENU_ID INTEGER DEFAULT 0,
    MENU_ID INTEGER DEFAULT 0,
    SENT_DATA TEXT DEFAULT '',
    RCVD_DATA TEXT DEFAULT '',
    SMS_FORMAT TEXT DEFAULT '',
    SYNC INTEGER DEFAULT 0,
    ACTIVE INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

-- isHiddenMenuAvailable returns column 0, which updateHiddenMenu matches as HIDDEN_MENU_ID.
CREATE TABLE HIDDEN_MENU (
    HIDDEN_MENU_ID INTEGER PRIMARY KEY AUTOINCREMENT,
    USER_ID INTEGER DEFAULT 0,
    CONTROLLER_ID INTEGER DEFAULT 0,
    REF_MENU_ID INTEGER DEFAULT 0,
    HIDDEN_ID INTEGER DEFAULT 0,
    ACTIVE INTEGER DEFAULT 0,
    METHOD TEXT DEFAULT '',
    SYNC INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

-- getSubUser reads 2 SHARED_USER_ID, 3 SUB_USER_CODE, 4 SUB_USER_NAME, 5 SUB_USER_PHONENO.
CREATE TABLE SUB_USER (
    SUB_USER_ID INTEGER PRIMARY KEY AUTOINCREMENT,
    USER_ID INTEGER DEFAULT 0,
    SHARED_USER_ID INTEGER DEFAULT 0,
    SUB_USER_CODE TEXT DEFAULT '',
    SUB_USER_NAME TEXT DEFAULT '',
    SUB_USER_PHONENO TEXT DEFAULT '',
    ACTIVE INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

CREATE TABLE SUB_USER_CTR (
    SUB_USER_ID INTEGER DEFAULT 0,
    CTR_ID INTEGER DEFAULT 0,
    CTR_NAME TEXT DEFAULT '',
    CTR_QR_CODE TEXT DEFAULT '',
    CTR_SIM_NO TEXT DEFAULT '',
    CTR_DND_STATUS TEXT DEFAULT '',
    ACTIVE INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

CREATE TABLE SERVICE_REQUEST (
    SERVICE_REQUEST_ID INTEGER DEFAULT 0,
    USER_ID INTEGER DEFAULT 0,
    USER_DEVICE_ID INTEGER DEFAULT 0,
    DEALER_ID INTEGER DEFAULT 0,
    USER_NAME TEXT DEFAULT '',
    MOBILE_NUMBER TEXT DEFAULT '',
    COUNTRY_CODE TEXT DEFAULT '',
    SERVICE_DESC TEXT DEFAULT '',
    SERVICE_STATUS INTEGER DEFAULT 0,
    DATE TEXT DEFAULT '',
    TIME TEXT DEFAULT '',
    QR_CODE TEXT DEFAULT '',
    DEALER_NAME TEXT DEFAULT '',
    INPROGRESS_DATE TEXT DEFAULT '',
    INPROGRESS_TIME TEXT DEFAULT '',
    CLOSED_DATE TEXT DEFAULT '',
    CLOSED_TIME TEXT DEFAULT '',
    INPROGRESS_USER TEXT DEFAULT '',
    CLOSED_USER TEXT DEFAULT '',
    INPROGRESS_REMARK TEXT DEFAULT '',
    CLOSED_REMARK TEXT DEFAULT '',
    SYNC INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

CREATE TABLE CREATE_REQUEST (
    REQUEST_ID INTEGER PRIMARY KEY AUTOINCREMENT,
    USER_ID INTEGER DEFAULT 0,
    CONTROLLER_ID INTEGER DEFAULT 0,
    DEALER_ID INTEGER DEFAULT 0,
    SERVICE_DESC TEXT DEFAULT '',
    SYNC INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

CREATE TABLE NOTIFICATION (
    USER_ID INTEGER DEFAULT 0,
    CONTROLLER_ID INTEGER DEFAULT 0,
    MSG_ID INTEGER DEFAULT 0,
    CODE TEXT DEFAULT '',
    MESSAGE TEXT DEFAULT '',
    STATUS TEXT DEFAULT '',
    SYNC INTEGER DEFAULT 0,
    ACTIVE INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

CREATE TABLE FAULT_SMS (
    FAULT_SMS_ID INTEGER PRIMARY KEY AUTOINCREMENT,
    CONTROLLER_ID INTEGER DEFAULT 0,
    USER_ID INTEGER DEFAULT 0,
    FAULT_SMS_CODE TEXT DEFAULT '',
    FAULT_SMS_CONTENT TEXT DEFAULT '',
    STATUS TEXT DEFAULT '',
    MESSAGE TEXT DEFAULT '',
    DATE TEXT DEFAULT '',
    TIME TEXT DEFAULT '',
    SYNC INTEGER DEFAULT 0,
    ACTIVE INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

CREATE TABLE USER_CONTROLLER_FAULT_MESSAGE (
    CONTROLLER_ID INTEGER DEFAULT 0,
    USER_ID INTEGER DEFAULT 0,
    MESSAGE_CODE INTEGER DEFAULT 0,
    MESSAGE_DESCRIPTION TEXT DEFAULT '',
    CONTROLLER_MESSAGE TEXT DEFAULT '',
    READ_STATUS TEXT DEFAULT '',
    DATE TEXT DEFAULT '',
    TIME TEXT DEFAULT '',
    ACTIVE INTEGER DEFAULT 0,
    CREATE_TS INTEGER DEFAULT 0,
    MODIFY_TS INTEGER DEFAULT 0
);

INSERT INTO PROGRAMS VALUES
    (1, 'Program 1'), (2, 'Program 2'), (3, 'Program 3'),
    (4, 'Program 4'), (5, 'Program 5'), (6, 'Program 6');

INSERT INTO COUNTRY VALUES
    (1, 'India', 'IND', 'IN', '91'),
    (2, 'United States', 'USA', 'US', '1'),
    (3, 'United Kingdom', 'GBR', 'GB', '44'),
    (4, 'Australia', 'AUS', 'AU', '61'),
    (5, 'United Arab Emirates', 'ARE', 'AE', '971'),
    (6, 'Sri Lanka', 'LKA', 'LK', '94'),
    (7, 'Nepal', 'NPL', 'NP', '977'),
    (8, 'Bangladesh', 'BGD', 'BD', '880'),
    (9, 'Saudi Arabia', 'SAU', 'SA', '966'),
    (10, 'South Africa', 'ZAF', 'ZA', '27');

-- The screens open some country spinners at the fixed list index 107 (ViewControllerDetails,
-- SellingDevice): with the "Select Country" row first, that index is India once 106 countries
-- sort before it.
INSERT INTO COUNTRY VALUES
    (11, 'Afghanistan', 'AFG', 'AF', '93'),
    (12, 'Aland Islands', 'ALA', 'AX', '358'),
    (13, 'Albania', 'ALB', 'AL', '355'),
    (14, 'Algeria', 'DZA', 'DZ', '213'),
    (15, 'American Samoa', 'ASM', 'AS', '1684'),
    (16, 'Andorra', 'AND', 'AD', '376'),
    (17, 'Angola', 'AGO', 'AO', '244'),
    (18, 'Anguilla', 'AIA', 'AI', '1264'),
    (19, 'Antarctica', 'ATA', 'AQ', '672'),
    (20, 'Antigua and Barbuda', 'ATG', 'AG', '1268'),
    (21, 'Argentina', 'ARG', 'AR', '54'),
    (22, 'Armenia', 'ARM', 'AM', '374'),
    (23, 'Aruba', 'ABW', 'AW', '297'),
    (24, 'Austria', 'AUT', 'AT', '43'),
    (25, 'Azerbaijan', 'AZE', 'AZ', '994'),
    (26, 'Bahamas', 'BHS', 'BS', '1242'),
    (27, 'Bahrain', 'BHR', 'BH', '973'),
    (28, 'Barbados', 'BRB', 'BB', '1246'),
    (29, 'Belarus', 'BLR', 'BY', '375'),
    (30, 'Belgium', 'BEL', 'BE', '32'),
    (31, 'Belize', 'BLZ', 'BZ', '501'),
    (32, 'Benin', 'BEN', 'BJ', '229'),
    (33, 'Bermuda', 'BMU', 'BM', '1441'),
    (34, 'Bhutan', 'BTN', 'BT', '975'),
    (35, 'Bolivia', 'BOL', 'BO', '591'),
    (36, 'Bonaire', 'BES', 'BQ', '599'),
    (37, 'Bosnia and Herzegovina', 'BIH', 'BA', '387'),
    (38, 'Botswana', 'BWA', 'BW', '267'),
    (39, 'Bouvet Island', 'BVT', 'BV', '47'),
    (40, 'Brazil', 'BRA', 'BR', '55'),
    (41, 'British Indian Ocean Territory', 'IOT', 'IO', '246'),
    (42, 'British Virgin Islands', 'VGB', 'VG', '1284'),
    (43, 'Brunei', 'BRN', 'BN', '673'),
    (44, 'Bulgaria', 'BGR', 'BG', '359'),
    (45, 'Burkina Faso', 'BFA', 'BF', '226'),
    (46, 'Burundi', 'BDI', 'BI', '257'),
    (47, 'Cambodia', 'KHM', 'KH', '855'),
    (48, 'Cameroon', 'CMR', 'CM', '237'),
    (49, 'Canada', 'CAN', 'CA', '1'),
    (50, 'Cape Verde', 'CPV', 'CV', '238'),
    (51, 'Cayman Islands', 'CYM', 'KY', '1345'),
    (52, 'Central African Republic', 'CAF', 'CF', '236'),
    (53, 'Chad', 'TCD', 'TD', '235'),
    (54, 'Chile', 'CHL', 'CL', '56'),
    (55, 'China', 'CHN', 'CN', '86'),
    (56, 'Christmas Island', 'CXR', 'CX', '61'),
    (57, 'Cocos Islands', 'CCK', 'CC', '61'),
    (58, 'Colombia', 'COL', 'CO', '57'),
    (59, 'Comoros', 'COM', 'KM', '269'),
    (60, 'Congo', 'COG', 'CG', '242'),
    (61, 'Cook Islands', 'COK', 'CK', '682'),
    (62, 'Costa Rica', 'CRI', 'CR', '506'),
    (63, 'Cote d''Ivoire', 'CIV', 'CI', '225'),
    (64, 'Croatia', 'HRV', 'HR', '385'),
    (65, 'Cuba', 'CUB', 'CU', '53'),
    (66, 'Curacao', 'CUW', 'CW', '599'),
    (67, 'Cyprus', 'CYP', 'CY', '357'),
    (68, 'Czech Republic', 'CZE', 'CZ', '420'),
    (69, 'Democratic Republic of the Congo', 'COD', 'CD', '243'),
    (70, 'Denmark', 'DNK', 'DK', '45'),
    (71, 'Djibouti', 'DJI', 'DJ', '253'),
    (72, 'Dominica', 'DMA', 'DM', '1767'),
    (73, 'Dominican Republic', 'DOM', 'DO', '1809'),
    (74, 'East Timor', 'TLS', 'TL', '670'),
    (75, 'Ecuador', 'ECU', 'EC', '593'),
    (76, 'Egypt', 'EGY', 'EG', '20'),
    (77, 'El Salvador', 'SLV', 'SV', '503'),
    (78, 'Equatorial Guinea', 'GNQ', 'GQ', '240'),
    (79, 'Eritrea', 'ERI', 'ER', '291'),
    (80, 'Estonia', 'EST', 'EE', '372'),
    (81, 'Eswatini', 'SWZ', 'SZ', '268'),
    (82, 'Ethiopia', 'ETH', 'ET', '251'),
    (83, 'Falkland Islands', 'FLK', 'FK', '500'),
    (84, 'Faroe Islands', 'FRO', 'FO', '298'),
    (85, 'Federated States of Micronesia', 'FSM', 'FM', '691'),
    (86, 'Fiji', 'FJI', 'FJ', '679'),
    (87, 'Finland', 'FIN', 'FI', '358'),
    (88, 'France', 'FRA', 'FR', '33'),
    (89, 'French Guiana', 'GUF', 'GF', '594'),
    (90, 'French Polynesia', 'PYF', 'PF', '689'),
    (91, 'French Southern Territories', 'ATF', 'TF', '262'),
    (92, 'Gabon', 'GAB', 'GA', '241'),
    (93, 'Gambia', 'GMB', 'GM', '220'),
    (94, 'Georgia', 'GEO', 'GE', '995'),
    (95, 'Germany', 'DEU', 'DE', '49'),
    (96, 'Ghana', 'GHA', 'GH', '233'),
    (97, 'Gibraltar', 'GIB', 'GI', '350'),
    (98, 'Greece', 'GRC', 'GR', '30'),
    (99, 'Greenland', 'GRL', 'GL', '299'),
    (100, 'Grenada', 'GRD', 'GD', '1473'),
    (101, 'Guadeloupe', 'GLP', 'GP', '590'),
    (102, 'Guam', 'GUM', 'GU', '1671'),
    (103, 'Guatemala', 'GTM', 'GT', '502'),
    (104, 'Guernsey', 'GGY', 'GG', '44'),
    (105, 'Guinea', 'GIN', 'GN', '224'),
    (106, 'Guinea-Bissau', 'GNB', 'GW', '245'),
    (107, 'Guyana', 'GUY', 'GY', '592'),
    (108, 'Haiti', 'HTI', 'HT', '509'),
    (109, 'Heard Island and McDonald Islands', 'HMD', 'HM', '672'),
    (110, 'Holy See', 'VAT', 'VA', '379'),
    (111, 'Honduras', 'HND', 'HN', '504'),
    (112, 'Hong Kong', 'HKG', 'HK', '852'),
    (113, 'Hungary', 'HUN', 'HU', '36'),
    (114, 'Iceland', 'ISL', 'IS', '354');

INSERT INTO STATE (COUNTRY_ID, STATE_NAME, STATE_CODE) VALUES
    (1, 'Andhra Pradesh', 'AP'), (1, 'Arunachal Pradesh', 'AR'), (1, 'Assam', 'AS'),
    (1, 'Bihar', 'BR'), (1, 'Chhattisgarh', 'CT'), (1, 'Goa', 'GA'), (1, 'Gujarat', 'GJ'),
    (1, 'Haryana', 'HR'), (1, 'Himachal Pradesh', 'HP'), (1, 'Jharkhand', 'JH'),
    (1, 'Karnataka', 'KA'), (1, 'Kerala', 'KL'), (1, 'Madhya Pradesh', 'MP'),
    (1, 'Maharashtra', 'MH'), (1, 'Manipur', 'MN'), (1, 'Meghalaya', 'ML'), (1, 'Mizoram', 'MZ'),
    (1, 'Nagaland', 'NL'), (1, 'Odisha', 'OR'), (1, 'Punjab', 'PB'), (1, 'Rajasthan', 'RJ'),
    (1, 'Sikkim', 'SK'), (1, 'Tamil Nadu', 'TN'), (1, 'Telangana', 'TG'), (1, 'Tripura', 'TR'),
    (1, 'Uttar Pradesh', 'UP'), (1, 'Uttarakhand', 'UT'), (1, 'West Bengal', 'WB'),
    (1, 'Andaman and Nicobar Islands', 'AN'), (1, 'Chandigarh', 'CH'),
    (1, 'Dadra and Nagar Haveli and Daman and Diu', 'DH'), (1, 'Delhi', 'DL'),
    (1, 'Jammu and Kashmir', 'JK'), (1, 'Ladakh', 'LA'), (1, 'Lakshadweep', 'LD'),
    (1, 'Puducherry', 'PY'),
    (2, 'Arizona', 'AZ'), (2, 'California', 'CA'), (2, 'Florida', 'FL'), (2, 'Georgia', 'GA'),
    (2, 'Illinois', 'IL'), (2, 'New York', 'NY'), (2, 'Texas', 'TX'), (2, 'Washington', 'WA'),
    (3, 'England', 'ENG'), (3, 'Northern Ireland', 'NIR'), (3, 'Scotland', 'SCT'), (3, 'Wales', 'WLS'),
    (4, 'Australian Capital Territory', 'ACT'), (4, 'New South Wales', 'NSW'),
    (4, 'Northern Territory', 'NT'), (4, 'Queensland', 'QLD'), (4, 'South Australia', 'SA'),
    (4, 'Tasmania', 'TAS'), (4, 'Victoria', 'VIC'), (4, 'Western Australia', 'WA'),
    (5, 'Abu Dhabi', 'AZ'), (5, 'Ajman', 'AJ'), (5, 'Dubai', 'DU'), (5, 'Fujairah', 'FU'),
    (5, 'Ras Al Khaimah', 'RK'), (5, 'Sharjah', 'SH'), (5, 'Umm Al Quwain', 'UQ'),
    (6, 'Central', '2'), (6, 'Eastern', '5'), (6, 'North Central', '7'), (6, 'North Western', '6'),
    (6, 'Northern', '4'), (6, 'Sabaragamuwa', '9'), (6, 'Southern', '3'), (6, 'Uva', '8'),
    (6, 'Western', '1'),
    (7, 'Bagmati', 'P3'), (7, 'Gandaki', 'P4'), (7, 'Karnali', 'P6'), (7, 'Koshi', 'P1'),
    (7, 'Lumbini', 'P5'), (7, 'Madhesh', 'P2'), (7, 'Sudurpashchim', 'P7'),
    (8, 'Barishal', 'A'), (8, 'Chattogram', 'B'), (8, 'Dhaka', 'C'), (8, 'Khulna', 'D'),
    (8, 'Mymensingh', 'H'), (8, 'Rajshahi', 'E'), (8, 'Rangpur', 'F'), (8, 'Sylhet', 'G'),
    (9, 'Riyadh', '01'), (9, 'Makkah', '02'), (9, 'Madinah', '03'), (9, 'Eastern Province', '04'),
    (9, 'Al Qassim', '05'), (9, 'Asir', '14'),
    (10, 'Eastern Cape', 'EC'), (10, 'Free State', 'FS'), (10, 'Gauteng', 'GP'),
    (10, 'KwaZulu-Natal', 'KZN'), (10, 'Limpopo', 'LP'), (10, 'Mpumalanga', 'MP'),
    (10, 'North West', 'NW'), (10, 'Northern Cape', 'NC'), (10, 'Western Cape', 'WC');
