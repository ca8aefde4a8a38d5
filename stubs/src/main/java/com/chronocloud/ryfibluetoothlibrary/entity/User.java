// Stand-in for the chronocloud scale SDK (com.chronocloud.ryfibluetoothlibrary): a user stored on the scale
// (the app only names the type).
package com.chronocloud.ryfibluetoothlibrary.entity;

public class User {
}
