// Stand-in for Umeng's update SDK (com.umeng.update, discontinued, no registry serves it): the answer of an update
// check, handed to UmengUpdateListener. This stand-in never has an update to describe.
package com.umeng.update;

public class UpdateResponse {
}
