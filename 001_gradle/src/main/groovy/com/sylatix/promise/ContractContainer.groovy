package com.sylatix.promise

/**
 * One contract document as read, plus the run-time attributes that the task, facets and
 * generators share.
 */
class ContractContainer {
    Map<String, Object> attributes = [:]
    Map document
}
