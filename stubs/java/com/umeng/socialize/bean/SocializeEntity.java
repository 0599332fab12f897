// Stand-in for the share SDK's SocializeEntity: the share service's entity handed to listeners
// (the app reads nothing from it).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
