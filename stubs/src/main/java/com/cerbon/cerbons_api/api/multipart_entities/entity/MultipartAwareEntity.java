// Stand-in for Cerbon's API's com.cerbon.cerbons_api.api.multipart_entities.entity.MultipartAwareEntity, written from this mod's calls.
package com.cerbon.cerbons_api.api.multipart_entities.entity;

public interface MultipartAwareEntity {
}
