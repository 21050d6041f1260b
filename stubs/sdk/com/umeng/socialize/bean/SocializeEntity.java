// Stand-in for the Umeng social SDK's result entity (com.umeng.socialize.bean.SocializeEntity): opaque.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
