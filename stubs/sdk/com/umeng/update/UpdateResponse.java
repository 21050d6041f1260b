// Stand-in for the Umeng update SDK's update description (com.umeng.update.UpdateResponse): opaque;
// the stand-in never has an update to describe.
package com.umeng.update;

public class UpdateResponse {
}
